package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Source;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starting without a library: the sheet, finding the library by hand, reloading it and quitting.
 * The methods run in name order, since the last one quits.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		start(0, 0, 0);
	}

	/** Enables album 2 of the library file, then publishes as a new user and returns the photos stored. */
	private static int publishAs(String username, File albumData) throws Exception {
		Source album = (Source) new Library(albumData).sourcesByKey.get("2");
		album.setEnabled(true);
		album.selectAll();
		account(username);
		type("main publish");
		waitFor("publish.statusTextField text: Publishing Album...");
		waitFor("publish.statusTextField text: Publishing finished");
		return service.records(username, "item").size();
	}

	/** A cancelled open panel reads nothing; the folder picked is read as the library: its two photos are published. */
	@Test
	public void findLibraryReadsAlbumDataInTheChosenFolder() throws Exception {
		waitFor("sheet: alert: Your iPhoto library could not be found.");
		waitForLibrary();
		type("main findLibrary");
		waitFor("sheet: open panel in ~/Pictures");
		type("answer 0");
		assertFalse(log().contains("reading iphoto library"));
		File folder = new File(home, "Elsewhere/Lib");
		writeLibrary(folder, 2, 40, 30);
		type("main findLibrary");
		waitFor("sheet: open panel in ~/Pictures: Your iPhoto library could not be found.");
		type("answer " + folder.getPath());
		assertEquals(2, publishAs("ann", new File(folder, "AlbumData.xml")));
	}

	/**
	 * The main window shows and the missing library brings its sheet; the reload reads the library
	 * written since (its three photos are published), and the sheet's Quit ends the program.
	 */
	@Test
	public void missingLibrarySheetThenReloadThenQuit() throws Exception {
		assertTrue(screen.contains("window.mainWindow visible: true"));
		writeLibrary(libraryFile.getParentFile(), 3, 40, 30);
		reload();
		assertEquals(3, publishAs("bea", libraryFile));

		type("answer 1");
		waitFor("quit");
	}
}
