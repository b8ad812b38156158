/*
 * Holds one library image: its key, file and thumbnail paths and caption data, plus, after
 * loadDetails, its size, modification date and a list of scaled Image sizes. All photos share a
 * static paths table keyed by original path, which getFile and getThumbFile read through and
 * resolveAliases hands to RunLoop.
 */
package com.selrorex.iphoto;

import com.apple.cocoa.foundation.NSMutableDictionary;
import com.selrorex.cocoa.RunLoop;
import com.selrorex.util.ImageProps;
import com.selrorex.util.ImageUtils;
import com.selrorex.util.ObjectWithPreferences;
import com.selrorex.util.Size;
import com.selrorex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Photo extends ObjectWithPreferences {

	private static final NSMutableDictionary paths = new NSMutableDictionary();

	public static void resolveAliases() {
		RunLoop.getInstance().resolveAlias(paths);
	}
	
	private String key;
	private String file;
	private String thumbFile;
	
	private Date modDate;
	private Size size;

	public String title;
	public String comments;
	public Date date;
	
	private boolean detailsLoaded = false;
	public List images = new ArrayList();
	
    /**
     * Each path starts mapped to itself, so until an entry is replaced getFile returns the path
     * given here; photos with the same path share one entry.
     */
    public Photo(String key, String file, String thumbFile) {
    	this.key = key;
    	this.file = file;
    	this.thumbFile = thumbFile;
    	paths.setObjectForKey(file, file);
    	paths.setObjectForKey(thumbFile, thumbFile);
    }

    public String getKey() {
    	return key;
    }

    public String getFile() {
    	return (String) paths.objectForKey(file);
    }
    
    public String getThumbFile() {
    	return (String) paths.objectForKey(thumbFile);
    }

    public Date getModDate() {
    	return modDate;
    }
    
    /**
     * Requires loadDetails first, since modDate is null until then.
     */
    public String getTimestamp() {
        return String.valueOf(modDate.getTime());
    }
    
    public Size getSize() {
    	return size;
    }
    
    /**
     * Enabled state is per album: album "12" and photo "345" give the key "12-345" in the
     * "enabled-items" group.
     */
    public boolean isEnabled(Source album) {
    	return groupContainsKey("enabled-items", album.getKey() + "-" + key);
	}
	
	public void setEnabled(Source album, boolean enabled) {
		setGroupContainsKey("enabled-items", enabled, album.getKey() + "-" + key);
	}

	public boolean detailsLoaded() {
		return detailsLoaded;
	}
	
	/**
	 * Does its work once; later calls do nothing. Size and modification date come from the file,
	 * and images is cleared before the eight bands are tried.
	 */
	public void loadDetails() throws Exception {
		if (!detailsLoaded) {
			ImageProps props = new ImageProps(new File(getFile()));
			size = new Size(props);
			modDate = props.getLastModified();
			images.clear();
			loadImage(0, 72);
			loadImage(72, 144);
			loadImage(144, 288);
			loadImage(288, 408);
			loadImage(460, 512);
			loadImage(576, 640);
			loadImage(640, 720);
			loadImage(720, 800);
			detailsLoaded = true;
		}
	}
	
	/**
	 * Passes max before min to ImageUtils.resize and adds an Image only when it returns a size, so
	 * images can hold fewer than eight entries.
	 */
	private void loadImage(int min, int max) {
		Size s = ImageUtils.resize(size, max, min);
		if (s != null) {
			images.add(new Image(this, s));			
		}
	}
	
	/**
	 * Image sizes are appended in list order, so the digest also changes when loadDetails yields a
	 * different set of sizes.
	 */
	public String digest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.nonNull(title));
		buffer.append("|").append(Utils.nonNull(comments));
		buffer.append("|").append(Utils.nonNull(date));
		buffer.append("|").append(Utils.nonNull(size));
		buffer.append("|").append(Utils.nonNull(modDate));
		Iterator iter = images.iterator();
		while (iter.hasNext()) {
			Image image = (Image) iter.next();
			buffer.append("|").append(Utils.nonNull(image.getSize()));
		}
		return Utils.digestString(buffer.toString());
	}

}
