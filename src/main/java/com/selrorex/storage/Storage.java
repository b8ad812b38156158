/*
 * Keeps each photo's online images in step with the local ones through StorageService, and tracks
 * total bytes used in Prefs. The constructor sums the size of every online item. save uploads
 * images that have no matching item and adds the uploaded bytes, then deletes items left unmatched
 * and subtracts their sizes. saveActionCount and removeActionCount give the number of uploads and
 * deletes that save and remove will issue.
 */
package com.selrorex.storage;

import com.selrorex.cocoa.PublishStatus;
import com.selrorex.iphoto.Image;
import com.selrorex.iphoto.Photo;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.Size;
import com.selrorex.util.TempFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Storage
	{
	
	private StorageService service = null;
	
	public Storage ()
		throws Exception
		{
		long size = 0;
		
		service = StorageService.getInstance();
		for (Iterator iter=service.getItems().iterator(); iter.hasNext(); )
			{
			Item item = (Item)iter.next();
			size += item.getSize();
			}
		
		Prefs.instance().setStorage(size);
		// Integer division rounds down to whole megabytes, e.g. 5,500,000 bytes logs 5MB.
		Log.log("storage used: " + (size / (1024 * 1024)) + "MB");
		}
	
	public Set getKeys ()
		{
		return service.getKeys();
		}
	
	public int removeActionCount (String key)
		{
		return service.getItems(key).size();
		}
	
	/**
	 * Follows the same matching as save: each image with no matching item is one upload, and each
	 * item left unmatched is one delete. For example, 3 images where 2 of 4 items match gives 1 +
	 * 2 = 3.
	 */
	public int saveActionCount (Photo photo)
		{
		int count = 0;
		Set items = service.getItems(photo.getKey());
		for (Iterator iter=photo.images.iterator(); iter.hasNext(); )
			{
			Image image = (Image)iter.next();
			Item item = getItem(image.getSize(), photo.getModDate(), items);
			if (item != null)
				{
				// Removing the match stops it from pairing with another image and keeps it out of
				// the delete count.
				items.remove(item);
				continue;
				}
			
			count++;
			}
		
		count += items.size();
		
		return count;
		}
	
	public void save (Photo photo, PublishStatus status)
		throws Exception
		{
		Map pathFiles = new HashMap();
		
		File origFile = new File(photo.getFile());
		
		Set items = service.getItems(photo.getKey());
		Log.log(items.size() + " images already online for key " + photo.getKey());
		for (Iterator iter=photo.images.iterator(); iter.hasNext(); )
			{
			Image image = (Image)iter.next();
			Item item = getItem(image.getSize(), photo.getModDate(), items);
			if (item != null)
				{
				Log.logln("image " + image.getSize() + " already online");
				
				items.remove(item);
				continue;
				}
			
			String path = Item.makePath(photo, image);
			TempFile temp = new TempFile(origFile, image.getSize());
			pathFiles.put(path, temp);
			}
		
		long size = service.put(pathFiles, status);
		Log.log("uploaded " + size + " bytes");
		
		Prefs.instance().setStorage(Prefs.instance().storage() + size);
		
		// Items still in the set matched no current image, such as ones with an older stamp, so
		// they are deleted.
		remove(items, status);
		}
	
	public void remove (String key, PublishStatus status)
		throws Exception
		{
		remove(service.getItems(key), status);
		}
	
	private void remove (Collection items, PublishStatus status)
		throws Exception
		{
		List paths = new ArrayList();
		for (Iterator iter=items.iterator(); iter.hasNext(); )
			{
			Item item = (Item)iter.next();
			paths.add(item.getPath());
			
			Prefs.instance().setStorage(Prefs.instance().storage() - item.getSize());
			}
		
		service.delete(paths, status);
		}
	
	/**
	 * Matches on width and height and on a stamp equal to the photo's modification time in
	 * milliseconds. A size match with a different stamp is logged as modified and the search goes
	 * on; if nothing matches, the result is null.
	 */
	private static Item getItem (Size size, Date date, Set items)
		{
		for (Iterator iter=items.iterator(); iter.hasNext(); )
			{
			Item item = (Item)iter.next();
			if (size.equals(item.getWidth(), item.getHeight()))
				{
				if (date.getTime() == item.getStamp())
					return item;
				else
					{
					Log.logln("image " + size + " has been modified");
					}
				}
			}
		
		return null;
		}

	}
