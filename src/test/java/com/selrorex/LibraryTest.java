package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules by which the library file is read, for each layout of its versions.
 */
public class LibraryTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(0, 0, 0);
	}

	/** A dictionary of the keys and values given in turn; a KeyList is given as "1,2". */
	private static NSDictionary dict(Object[] keysAndValues) {
		NSDictionary d = new NSDictionary();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			d.put((String) keysAndValues[i], "KeyList".equals(keysAndValues[i]) ? ((String) value).split(",") : value);
		}
		return d;
	}

	/** An image of the master list. */
	private static NSDictionary image(String mediaType, String date) {
		return dict(new Object[] { "MediaType", mediaType, "ImagePath", date, "ThumbPath", date, "Date", date });
	}

	/** Writes the plist to a file and reads it. */
	private static Library read(NSDictionary plist) throws Exception {
		File file = File.createTempFile("AlbumData", ".xml");
		PropertyListParser.saveAsXML(plist, file);
		return new Library(file);
	}

	/** The names of the sources. */
	private static String names(List sources) {
		String names = "";
		for (int i = 0; i < sources.size(); i++) {
			names += (i == 0 ? "" : ",") + ((Source) sources.get(i)).getName();
		}
		return names;
	}

	/** The keys of the map, sorted. */
	private static String keys(Map map) {
		return new TreeSet(map.keySet()).toString();
	}

	/**
	 * Version 2: albums keyed by name, the special ones skipped, ISO dates parsed (a bad one left
	 * null), a photo in two albums built once.
	 */
	@Test
	public void version2KeysAlbumsByNameAndParsesDates() throws Exception {
		NSDictionary images = dict(new Object[] { "1", image("Image", "2004-05-06T07:08:09Z"), "2", image("Image", "bad") });
		Library library = read(dict(new Object[] { "Application Version", "2.0 (2.0)", "Master Image List", images, "List of Albums",
				new NSDictionary[] { dict(new Object[] { "AlbumName", "Photo Library", "KeyList", "1,2" }),
						dict(new Object[] { "AlbumName", "Trip", "KeyList", "1,2" }), dict(new Object[] { "AlbumName", "Last Import", "KeyList", "2" }),
						dict(new Object[] { "AlbumName", "Home", "KeyList", "1" }) } }));
		assertEquals("2.0", library.getVersion());
		assertEquals("Trip,Home", names(library.sources));
		assertEquals("[Home, Trip]", keys(library.sourcesByKey));
		Photo one = (Photo) library.photosByKey.get("1");
		assertEquals(1083827289000L, one.date.getTime());
		assertNull(((Photo) library.photosByKey.get("2")).date);
		assertSame(one, ((Source) library.sourcesByKey.get("Home")).photos.get(0));
		assertSame(one, ((Source) library.sources.get(0)).photos.get(0));
	}

	/**
	 * Versions 4 to 6 read no events; 7 and up put an Events source ("rolls") first, holding the
	 * events. Folders hold their albums, which leave the top level; other media and album types
	 * are skipped.
	 */
	@Test
	public void eventsFromVersion7FoldersHoldAlbums() throws Exception {
		NSDictionary images = dict(new Object[] { "1", image("Image", "a"), "2", image("Image", "b"), "3", image("Movie", "c") });
		NSDictionary plist = dict(new Object[] { "Master Image List", images,
				"List of Rolls", new NSDictionary[] { dict(new Object[] { "RollID", "900", "RollName", "Walk", "KeyList", "1,3" }) },
				"List of Albums", new NSDictionary[] {
						dict(new Object[] { "AlbumId", "11", "AlbumName", "Trips", "Album Type", "Regular", "Parent", "10", "KeyList", "2,3" }),
						dict(new Object[] { "AlbumId", "10", "AlbumName", "Folder", "Album Type", "Folder" }),
						dict(new Object[] { "AlbumId", "12", "AlbumName", "Prints", "Album Type", "Book", "KeyList", "1" }) } });

		plist.put("Application Version", "6.0.6 (6.0.6)");
		Library six = read(plist);
		assertEquals("6.0.6", six.getVersion());
		assertEquals("Folder", names(six.sources));
		assertEquals("[10, 11]", keys(six.sourcesByKey));
		Source folder = (Source) six.sourcesByKey.get("10");
		assertEquals("Trips", names(folder.albums));
		assertSame(folder, ((Source) folder.albums.get(0)).parent);
		assertEquals("[2]", keys(six.photosByKey));
		assertEquals(six.photos, ((Source) folder.albums.get(0)).photos);

		plist.put("Application Version", "7.1.5 (7.1.5)");
		Library seven = read(plist);
		assertEquals("Events,Folder", names(seven.sources));
		assertEquals("[10, 11, 900, rolls]", keys(seven.sourcesByKey));
		assertSame(seven.sources.get(0), seven.sourcesByKey.get("rolls"));
		assertEquals("Walk", names(((Source) seven.sources.get(0)).albums));
		assertEquals(seven.photosByKey.get("1"), ((Source) seven.sourcesByKey.get("900")).photos.get(0));
		assertEquals("[1, 2]", keys(seven.photosByKey));
	}
}
