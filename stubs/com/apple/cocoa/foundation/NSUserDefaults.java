/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSUserDefaults): the defaults are
 * kept in an XML property list under the user's home, written with dd-plist on every change.
 */
package com.apple.cocoa.foundation;

import com.dd.plist.PropertyListParser;

import java.io.File;

/**
 * The user's defaults, kept across starts.
 */
public class NSUserDefaults {
	private static NSUserDefaults standard;

	private File file;
	private NSMutableDictionary values;

	/**
	 * Returns the defaults of the user whose home is user.home, read on first use.
	 *
	 * @return the standard user defaults
	 */
	public static synchronized NSUserDefaults standardUserDefaults() {
		if (standard == null) {
			standard = new NSUserDefaults(new File(System.getProperty("user.home"), "Library/Preferences/com.selrorex.plist"));
		}
		return standard;
	}

	private NSUserDefaults(File file) {
		this.file = file;
		values = new NSMutableDictionary();
		try {
			if (file.isFile()) {
				values = (NSMutableDictionary) NSPropertyListSerialization.toCocoa(PropertyListParser.parse(file));
			}
		} catch (Exception e) {
			System.err.println("unreadable defaults " + file + ": " + e);
		}
	}

	/**
	 * Returns the value of a default.
	 *
	 * @param key the default's name
	 * @return the value, or null
	 */
	public synchronized Object objectForKey(String key) {
		return values.objectForKey(key);
	}

	/**
	 * Sets a default and writes the defaults; a null value removes it.
	 *
	 * @param value the value
	 * @param key the default's name
	 */
	public synchronized void setObjectForKey(Object value, String key) {
		if (value == null) {
			values.removeObjectForKey(key);
		} else {
			values.setObjectForKey(value, key);
		}
		try {
			file.getParentFile().mkdirs();
			PropertyListParser.saveAsXML(NSPropertyListSerialization.toPlist(values), file);
		} catch (Exception e) {
			System.err.println("can't write defaults " + file + ": " + e);
		}
	}
}
