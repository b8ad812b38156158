/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSWorkspace): the browser is not
 * opened; the URL is printed.
 */
package com.apple.cocoa.application;

import java.net.URL;

/**
 * The desktop: opens URLs.
 */
public class NSWorkspace {
	private static NSWorkspace shared = new NSWorkspace();

	/**
	 * Returns the shared workspace.
	 *
	 * @return the workspace
	 */
	public static NSWorkspace sharedWorkspace() {
		return shared;
	}

	/**
	 * Opens the URL in the browser.
	 *
	 * @param url the URL
	 * @return true
	 */
	public boolean openURL(URL url) {
		NSApplication.print("open url: " + url);
		return true;
	}
}
