/*
 * Reads a photo library's AlbumData.xml property list into photos, kept one per image key, and
 * sources, the albums. The constructor loads at once; if the file is missing it shows a sheet
 * whose Quit button ends the app through quit. readLibrary parses inside an autorelease pool,
 * dispatches on the major version, then resolves the shared photo paths and clears loading.
 * Version 2 data gives a flat album list. Later versions build Folder, Regular and Smart sources,
 * plus an Events source of rolls from major 7 up, then move each child under its parent.
 */
package com.selrorex.iphoto;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.application.NSOpenPanel;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSAutoreleasePool;
import com.apple.cocoa.foundation.NSData;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSPropertyListSerialization;
import com.apple.cocoa.foundation.NSSelector;
import com.selrorex.cocoa.WindowController;
import com.selrorex.util.Iso8601;
import com.selrorex.util.Log;
import com.selrorex.util.StringUtils;
import com.selrorex.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Library {
	
	private String version;
	/**
	 * Set at the start of loadLibrary and cleared only by readLibrary, so it stays true when the
	 * library file was not found.
	 */
	private boolean loading;

	/**
	 * photosByKey keeps one Photo per image key, shared by every album that lists it, and photos
	 * lists each once in first-seen order.
	 */
	public List photos = new ArrayList();
	public Map photosByKey = new HashMap();
	public List sources = new ArrayList();
	public Map sourcesByKey = new HashMap();
	
	public Library(File file) throws Exception {
		loadLibrary(file);
	}

	private void loadLibrary(File file) throws Exception {
		loading = true;
		if (file.isFile()) {
			readLibrary(file);
		} else {
			Utils.pause(2000L);
			String title = "Your iPhoto library could not be found.";
			String message = "To manually set your library path, please contact support (support@company.example).";
			message += " We will make this process smoother in future versions.";
			NSWindow window = WindowController.getInstance().getMainWindow();
			// The selector names quit with the alert callback's argument types, so quit below must
			// keep exactly this signature.
			NSSelector didEnd = new NSSelector("quit", new Class[] {NSWindow.class, int.class, Object.class});
			NSAlertPanel.beginInformationalAlertSheet(title, "Quit", null, null, window, this, didEnd, null, null, message);
		}
	}
	
	public void quit(NSWindow window, int code, Object info) {
		NSApplication.sharedApplication().terminate(window);
	}
	
	public void findLibrary() {
		NSOpenPanel panel = NSOpenPanel.openPanel();
		panel.setCanChooseFiles(false);
		panel.setCanChooseDirectories(true);
		panel.setMessage("Your iPhoto library could not be found.  Please select your library.");
		NSWindow window = WindowController.getInstance().getMainWindow();
		NSSelector didEnd = new NSSelector("foundLibrary", new Class[] {NSOpenPanel.class, int.class, Object.class});
		// When the sheet closes it calls foundLibrary on this object; browsing starts in
		// ~/Pictures.
		panel.beginSheetForDirectory("~/Pictures", null, window, this, didEnd);
	}
	
	public void foundLibrary(NSOpenPanel sheet, int returnCode, Object contextInfo) throws Exception {
		// Cancel gives 0 and no folder.
		if (returnCode == 0) {
			return;
		}
		// The chosen folder must hold AlbumData.xml, and readLibrary is given that file rather
		// than the folder.
		File file = new File(sheet.filename(), "AlbumData.xml");
		readLibrary(file);
	}

	private void readLibrary(File file) throws Exception {
		Date start = new Date();
		Log.log("reading iphoto library...");
		// Popping in finally releases the Cocoa objects made while parsing even when readData
		// throws.
		int pool = NSAutoreleasePool.push();
		try {
			readData(file);
		} finally {
			NSAutoreleasePool.pop(pool);
		}
		Date end = new Date();
		Log.log("finished reading library:  " + (end.getTime() - start.getTime()) + "ms");
		Log.log("resolving aliases");
		// Runs after all albums are read, when the shared path table holds every photo's file and
		// thumbnail.
		Photo.resolveAliases();
		loading = false;
	}
	
	public String getVersion() {
		return version;
	}
	
	public boolean isLoading() {
		return loading;
	}

	/**
	 * Only the sources list is scanned, which after readDictionary4 holds the top-level sources;
	 * returns true at the first one that is enabled and has enabled photos.
	 */
	public boolean photosAreEnabled() {
		Iterator iter = sources.iterator();
		while (iter.hasNext()) {
			Source source = (Source) iter.next();
			if (source.isEnabled() && source.hasEnabledPhotos()) {
				return true;
			}
		}
		return false;
	}

	private void readData(File file) throws Exception {
		NSData data = new NSData(file);
		// immutable property list, XML format
		int opt = 0;
		int[] format = new int[] {100};
		String[] error = new String[] {null};
		NSDictionary dict = (NSDictionary) NSPropertyListSerialization.propertyListFromData(data, opt, format, error);
		readDictionary(dict);
	}
	
	/**
	 * The version needs a '.' after the major number and a space after the version number. For
	 * example, "7.1 (263)" gives major 7, so readDictionary4 also reads events, and the version is
	 * then cut to "7.1". Major 2 takes the older reader.
	 */
	private void readDictionary(NSDictionary plist) {
		version = Utils.toString(plist.objectForKey("Application Version"));
		int major = Integer.parseInt(version.substring(0, version.indexOf('.')));
		if (major == 2) {
			Log.log("reading dictionary version 2:  " + version);
			readDictionary2(plist);
		} else {
			Log.log("reading dictionary version 4:  " + version);
			readDictionary4(plist, (major >= 7));
		}
		version = version.substring(0, version.indexOf(' '));
	}
	
	/**
	 * Every source whose parent key names a known source is linked to that parent, added to its
	 * albums and removed from the top-level list through the iterator. Afterwards sources holds
	 * only sources without a known parent.
	 */
	private void readDictionary4(NSDictionary plist, boolean readEvents) {
		NSDictionary masterImages = (NSDictionary) plist.objectForKey("Master Image List");
		if (readEvents) {
			Source rolls = new Source("Events", null, "Events", "Events", 0);
			sources.add(rolls);
			sourcesByKey.put("rolls", rolls);
			NSArray rollsList = (NSArray) plist.objectForKey("List of Rolls");
			readRolls(masterImages, rollsList, rolls);
		}
		NSArray albumsList = (NSArray) plist.objectForKey("List of Albums");
		readAlbums(masterImages, albumsList);
		Iterator iter = sources.iterator();
		while (iter.hasNext()) {
			Source album = (Source) iter.next();
			Source parent = (Source) sourcesByKey.get(album.getParentKey());
			if (parent != null) {
				album.parent = parent;
				parent.albums.add(album);
				iter.remove();
			}
		}
	}
	
	/**
	 * Each roll becomes an Event source under the Events source, with photos from its KeyList; it
	 * is registered in sourcesByKey but never added to sources.
	 */
	private void readRolls(NSDictionary masterImages, NSArray rollsList, Source rolls) {
		Enumeration rollsEnum = rollsList.objectEnumerator();
		while (rollsEnum.hasMoreElements()) {
			NSDictionary d = (NSDictionary) rollsEnum.nextElement();
			String key = Utils.toString(d.objectForKey("RollID"));
			String name = Utils.toString(d.objectForKey("RollName"));
			Source album = new Source(key, null, "Event", name, sources.size());
			rolls.albums.add(album);
			sourcesByKey.put(key, album);
			Enumeration keysEnum = ((NSArray) d.objectForKey("KeyList")).objectEnumerator();
			while (keysEnum.hasMoreElements()) {
				String k = (String) keysEnum.nextElement();
				addPhotoToAlbum(masterImages, k, album);
			}
		}
	}
	
	private void readAlbums(NSDictionary masterImages, NSArray albumsList) {
		Enumeration albumsEnum = albumsList.objectEnumerator();
		while (albumsEnum.hasMoreElements()) {
			NSDictionary d = (NSDictionary) albumsEnum.nextElement();
			String key = Utils.toString(d.objectForKey("AlbumId"));
			String type = Utils.toString(d.objectForKey("Album Type"));
			String name = Utils.toString(d.objectForKey("AlbumName"));
			String parentKey = Utils.toString(d.objectForKey("Parent"));
			// Folders become sources without photos; only Regular and Smart albums take photos
			// from KeyList, and other album types are skipped entirely.
			if (Utils.hasMatch(type, "Folder", "Regular", "Smart")) {
				Source album = new Source(key, parentKey, type, name, sources.size());
				sources.add(album);
				sourcesByKey.put(key, album);
				if (Utils.hasMatch(type, "Regular", "Smart")) {
					Enumeration keysEnum = ((NSArray) d.objectForKey("KeyList")).objectEnumerator();
					while (keysEnum.hasMoreElements()) {
						String k = (String) keysEnum.nextElement();
						addPhotoToAlbum(masterImages, k, album);
					}
				}
			}
		}
	}
	
	/**
	 * A key is read from the master list only the first time it is seen. Items whose MediaType is
	 * not "Image" create no Photo, are left out of the album and are looked up again on each later
	 * reference. Every key must exist in masterImages, since a missing one leaves image null.
	 */
	private void addPhotoToAlbum(NSDictionary masterImages, String key, Source album) {
		Photo photo = (Photo) photosByKey.get(key);
		if (photo == null) {
			NSDictionary image = (NSDictionary) masterImages.objectForKey(key);
			String mediaType = (String) image.objectForKey("MediaType");
			if (StringUtils.equals(mediaType, "Image")) {
				String file = Utils.toString(image.objectForKey("ImagePath"));
				String thumbFile = Utils.toString(image.objectForKey("ThumbPath"));
				photo = new Photo(key, file, thumbFile);
				photo.title = Utils.toString(image.objectForKey("Caption"));
				photo.comments = Utils.toString(image.objectForKey("Comment"));
				photo.date = Utils.timerIntervalToDate(image.objectForKey("DateAsTimerInterval"));
				photosByKey.put(key, photo);
				photos.add(photo);
			}
		}
		if (photo != null) {
			album.photos.add(photo);
		}
	}
	
	private void readDictionary2(NSDictionary plist) {
		int position = 1; // start skipping "Photo Library"
		NSDictionary masterImages = (NSDictionary) plist.objectForKey("Master Image List");
		NSArray albumsList = (NSArray) plist.objectForKey("List of Albums");
		Enumeration albumsEnum = albumsList.objectEnumerator();
		while (albumsEnum.hasMoreElements()) {
			NSDictionary d = (NSDictionary) albumsEnum.nextElement();
			String name = (String) d.objectForKey("AlbumName");
			if (Utils.hasMatch(name, "Photo Library", "Last Import")) {
				continue; // skip special albums
			}
			// In version 2 data the album name serves as both key and name, and positions count
			// only the albums kept, starting at 1.
			Source album = new Source(name, null, "Regular", name, position++);
			sources.add(album);
			sourcesByKey.put(name, album);
			Enumeration keysEnum = ((NSArray) d.objectForKey("KeyList")).objectEnumerator();
			while (keysEnum.hasMoreElements()) {
				String key = (String) keysEnum.nextElement();
				Photo photo = (Photo) photosByKey.get(key);
				if (photo == null) {
					NSDictionary image = (NSDictionary) masterImages.objectForKey(key);
					String file = Utils.toString(image.objectForKey("ImagePath"));
					String thumbFile = Utils.toString(image.objectForKey("ThumbPath"));
					photo = new Photo(key, file, thumbFile);
					photo.title = Utils.toString(image.objectForKey("Caption"));
					photo.comments = Utils.toString(image.objectForKey("Comment"));
					try {
						// Version 2 stores the date as an ISO 8601 string under "Date", unlike the
						// interval value that addPhotoToAlbum reads.
						photo.date = Iso8601.parse((String) image.objectForKey("Date"));
					} catch (Exception e) {
						// leave the date unset
					}
					photosByKey.put(key, photo);
					photos.add(photo);
				}
				if (photo != null) {
					album.photos.add(photo);
				}
			}
		}
	}
	
}
