/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSFont).
 */
package com.apple.cocoa.application;

/**
 * A font: its name and size.
 */
public class NSFont {
	private String description;

	/**
	 * Returns the font of that name and size.
	 *
	 * @param name the name
	 * @param size the size
	 * @return the font
	 */
	public static NSFont fontWithNameAndSize(String name, float size) {
		NSFont font = new NSFont();
		font.description = name + " " + (int) size;
		return font;
	}

	/**
	 * Returns the name and size.
	 *
	 * @return the font as text
	 */
	public String toString() {
		return description;
	}
}
