package com.selrorex.cocoa;

import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSObject;

/**
 * Owns the main window and shows it at start.
 */
public class WindowController extends NSObject {
	private static final long serialVersionUID = 1L;
	private static WindowController instance;

	private NSWindow mainWindow;

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static WindowController getInstance() {
		return instance;
	}

	/**
	 * Creates a new {@code WindowController}.
	 */
	public WindowController() {
		instance = this;
	}

	/**
	 * Shows the main window.
	 */
	public void awakeFromNib() {
		mainWindow.makeKeyAndOrderFront(null);
	}

	/**
	 * Returns the main window.
	 */
	public NSWindow getMainWindow() {
		return mainWindow;
	}
}
