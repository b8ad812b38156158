/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSMenuItem).
 */
package com.apple.cocoa.application;

/**
 * A menu item: its title.
 */
public class NSMenuItem {
	private String title;

	/**
	 * Creates an item.
	 *
	 * @param title the title
	 */
	public NSMenuItem(String title) {
		this.title = title;
	}

	/**
	 * Returns the title.
	 *
	 * @return the title
	 */
	public String title() {
		return title;
	}
}
