/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSImage): an image known by its
 * name or path; no pixels are read.
 */
package com.apple.cocoa.application;

/**
 * An image, by name or path.
 */
public class NSImage {
	private String name;

	/**
	 * Returns the image of that name.
	 *
	 * @param name the name
	 * @return the image
	 */
	public static NSImage imageNamed(String name) {
		return name == null ? null : new NSImage(name, true);
	}

	/**
	 * Creates an image of a file.
	 *
	 * @param path the file
	 * @param byReference whether the file is read later (always, here)
	 */
	public NSImage(String path, boolean byReference) {
		this.name = path;
	}

	/**
	 * Returns the name or path.
	 *
	 * @return the name
	 */
	public String toString() {
		return name;
	}
}
