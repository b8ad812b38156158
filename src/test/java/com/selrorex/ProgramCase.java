package com.selrorex;

import static org.junit.Assert.fail;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSRunLoop;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.selrorex.iphoto.Library;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import standin.ServiceStandIn;

/**
 * Starts the program as its launcher does, in this test's JVM (each test class gets its own): a
 * new home, the service and S3 stand-ins on free ports, then the MainMenu nib loaded on the test
 * thread, which becomes the main thread. Tests type actions and read what the program printed.
 */
public abstract class ProgramCase {
	protected static File home;
	protected static File libraryFile;
	protected static ServiceStandIn service;
	protected static final List screen = Collections.synchronizedList(new ArrayList());
	private static int mark = 0;

	/**
	 * Starts everything; a library of the given number of photos is written first when photos > 0.
	 */
	protected static void start(int photos, int width, int height) throws Exception {
		start(photos, width, height, null);
	}

	/** As {@link #start(int, int, int)}, with these user defaults (or none) written first. */
	protected static void start(int photos, int width, int height, NSDictionary defaults) throws Exception {
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		if (defaults != null) {
			PropertyListParser.saveAsXML(defaults, new File(home, "Library/Preferences/com.selrorex.plist"));
		}
		libraryFile = new File(home, "Pictures/iPhoto Library/AlbumData.xml");
		if (photos > 0) {
			writeLibrary(libraryFile.getParentFile(), photos, width, height);
		}
		service = ServiceStandIn.start(0, 0, false);
		System.setProperty("selrorex.server", service.serviceUrl());
		final PrintStream console = System.out;
		System.setOut(new PrintStream(console, true) {
			public void println(String line) {
				screen.add(line);
				console.println(line);
			}
		});
		NSApplication.loadNibNamed("MainMenu", null);
	}

	/**
	 * Writes a version 7 library: event 900 and album 2 (in folder 1) hold every photo, keys 1 to n.
	 */
	protected static void writeLibrary(File dir, int photos, int width, int height) throws Exception {
		dir.mkdirs();
		NSDictionary images = new NSDictionary();
		NSArray keys = new NSArray(photos);
		for (int i = 1; i <= photos; i++) {
			File file = new File(dir, "IMG_" + i + ".jpg");
			writeImage(file, i, width, height);
			NSDictionary d = new NSDictionary();
			d.put("MediaType", "Image");
			d.put("ImagePath", file.getPath());
			d.put("ThumbPath", file.getPath());
			d.put("Caption", "Photo " + i);
			d.put("DateAsTimerInterval", 237724200.0 + i);
			images.put(String.valueOf(i), d);
			keys.setValue(i - 1, String.valueOf(i));
		}
		NSDictionary roll = new NSDictionary();
		roll.put("RollID", 900);
		roll.put("RollName", "Event");
		roll.put("KeyList", keys);
		NSDictionary folder = new NSDictionary();
		folder.put("AlbumId", 1);
		folder.put("AlbumName", "Folder");
		folder.put("Album Type", "Folder");
		NSDictionary album = new NSDictionary();
		album.put("AlbumId", 2);
		album.put("AlbumName", "Album");
		album.put("Album Type", "Regular");
		album.put("Parent", 1);
		album.put("KeyList", keys);
		NSDictionary plist = new NSDictionary();
		plist.put("Application Version", "7.1.5 (7.1.5)");
		plist.put("Master Image List", images);
		plist.put("List of Rolls", new NSArray(new com.dd.plist.NSObject[] { roll }));
		plist.put("List of Albums", new NSArray(new com.dd.plist.NSObject[] { folder, album }));
		PropertyListParser.saveAsXML(plist, new File(dir, "AlbumData.xml"));
	}

	/** Writes a JPEG of one colour, picked by the number. */
	protected static void writeImage(File file, int i, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(i * 40 % 256, i * 90 % 256, i * 20 % 256));
		g.fillRect(0, 0, width, height);
		ImageIO.write(image, "jpg", file);
	}

	/**
	 * Enables the album with key 2 and all its photos through the model, as the albums list does.
	 */
	protected static Library enableAlbum() throws Exception {
		Library library = new Library(libraryFile);
		com.selrorex.iphoto.Source album = (com.selrorex.iphoto.Source) library.sourcesByKey.get("2");
		album.setEnabled(true);
		album.selectAll();
		return library;
	}

	/**
	 * Creates an account on the service and saves it as the program's user.
	 */
	protected static void account(String username) throws Exception {
		UserLogin.register(username, "secret", username + "@example.org");
		Prefs.instance().setUsername(username);
		Prefs.instance().setPassword("secret");
	}

	/** Types a line, as a person does. */
	protected static void type(String line) {
		NSApplication.sharedApplication().handleInput(line);
	}

	/**
	 * Runs the main run loop until a line printed since the last match contains the text.
	 *
	 * @return the line
	 */
	protected static String waitFor(String text) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			synchronized (screen) {
				for (int i = mark; i < screen.size(); i++) {
					if (((String) screen.get(i)).contains(text)) {
						mark = i + 1;
						return (String) screen.get(i);
					}
				}
			}
			NSRunLoop.currentRunLoop().runFor(50);
		}
		fail("not shown: " + text);
		return null;
	}

	/**
	 * Runs the main run loop for a while and returns whether any line printed since the last match
	 * contains the text.
	 */
	protected static boolean shownWithin(String text, long millis) {
		NSRunLoop.currentRunLoop().runFor(millis);
		synchronized (screen) {
			for (int i = mark; i < screen.size(); i++) {
				if (((String) screen.get(i)).contains(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Reads the library again, as the reload action does, and waits until the program has it. */
	protected static void reload() throws Exception {
		type("main loadLibrary");
		waitForLibrary();
	}

	/**
	 * Runs the main run loop until the program's library threads have ended, then once more for
	 * the callback they queued.
	 */
	protected static void waitForLibrary() {
		long end = System.currentTimeMillis() + 30000;
		for (Iterator iter = Thread.getAllStackTraces().keySet().iterator(); iter.hasNext();) {
			Thread thread = (Thread) iter.next();
			while (thread.getName().equals("libr") && thread.isAlive()) {
				if (System.currentTimeMillis() > end) {
					fail("the library was not read");
				}
				NSRunLoop.currentRunLoop().runFor(50);
			}
		}
		NSRunLoop.currentRunLoop().runFor(50);
	}

	/** Returns the program's log. */
	protected static String log() throws Exception {
		return Log.readLog();
	}
}
