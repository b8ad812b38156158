/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSOpenPanel): the panel is printed
 * and answered by a typed path.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

/**
 * A panel to pick a file or folder.
 */
public class NSOpenPanel extends NSPanel {
	private String message = "";
	private String filename;

	/**
	 * Returns a new open panel.
	 *
	 * @return the panel
	 */
	public static NSOpenPanel openPanel() {
		NSOpenPanel panel = new NSOpenPanel();
		panel.name = "open panel";
		return panel;
	}

	/**
	 * Sets whether files can be picked.
	 *
	 * @param flag whether files can be picked
	 */
	public void setCanChooseFiles(boolean flag) {
	}

	/**
	 * Sets whether folders can be picked.
	 *
	 * @param flag whether folders can be picked
	 */
	public void setCanChooseDirectories(boolean flag) {
	}

	/**
	 * Sets the message shown above the files.
	 *
	 * @param message the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Shows the panel as a sheet; the typed answer is the path picked, then the didEnd selector
	 * gets (panel, 1, null), or "0" for Cancel, which gives (panel, 0, null) and no path.
	 *
	 * @param path the folder shown first
	 * @param name the file selected first
	 * @param window the window the sheet is on
	 * @param delegate the object told when it ends
	 * @param didEnd the method told
	 */
	public void beginSheetForDirectory(String path, String name, NSWindow window, Object delegate, NSSelector didEnd) {
		NSApplication.sharedApplication().beginSheet(this, "open panel in " + path + ": " + message, delegate, didEnd, null);
	}

	/**
	 * Returns the path picked.
	 *
	 * @return the path
	 */
	public String filename() {
		return filename;
	}

	/**
	 * Takes the typed path.
	 */
	void setFilename(String filename) {
		this.filename = filename;
	}
}
