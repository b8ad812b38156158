package com.selrorex.storage;

import com.selrorex.iphoto.Image;
import com.selrorex.iphoto.Photo;
import com.selrorex.util.Prefs;
import com.selrorex.util.Utils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Date;

/**
 * Represents an online image item.
 */
public class Item
	{
	
	public static String makePath (Photo photo, Image image)
		{
		// Gives "user/key-stamp-WxH.jpg", for example "bob/K1-1200000000000-640x480.jpg". setPath
		// parses this layout back.
		return Prefs.instance().username()+ "/" + photo.getKey() + "-" + photo.getModDate().getTime() + "-" + image.getWidth() + "x" + image.getHeight() + ".jpg";
		}
	
	private String path;
	private String hash;
	private Date date;
	private String key;
	private long stamp;
	private int width;
	private int height;
	private long size;
	private String ext;
	
	public String getPath ()
		{ return path; }
	public void setPath (String path)
		{
		// Splits only the file name after the last '/' on '-', 'x' and '.', so it must yield
		// exactly 5 parts; the username before it is not parsed. If the key contains any of these
		// characters the count changes and key, stamp, size and ext are not set. A bad number can
		// leave key set but the later fields unset. The path itself is always stored.
		String[] parts = path.substring(path.lastIndexOf('/') + 1).split("[\\-x\\.]");
		if (parts.length == 5)
			{
			try
				{
				this.key = parts[0];
				this.stamp = Long.parseLong(parts[1]);
				this.width = Integer.parseInt(parts[2]);
				this.height = Integer.parseInt(parts[3]);
				this.ext = parts[4];
				}
			catch (NumberFormatException x)
				{
				System.out.println("improper path format: " + path);
				}
			}
		
		this.path = path;
		}
	
	public String getHash ()
		{ return hash; }
	public void setHash (String hash)
		{ this.hash = hash; }
	
	public Date getDate ()
		{ return date; }
	public void setDate (Date date)
		{ this.date = date; }
	
	public String getKey ()
		{ return key; }
	public long getStamp ()
		{ return stamp; }
	public int getWidth ()
		{ return width; }
	public int getHeight ()
		{ return height; }
	
	public long getSize ()
		{ return size; }
	public void setSize (long size)
		{ this.size = size; }
	
	public String getExt ()
		{ return ext; }
	
	public boolean equalsImage (BufferedImage image)
		throws IOException
		{
		String imageHash = Utils.digestImage(image);
		
		// Comparison ignores case, and a null hash never matches.
		return imageHash.equalsIgnoreCase(hash);
		}
	
	}
