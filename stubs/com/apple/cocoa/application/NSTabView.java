/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTabView).
 */
package com.apple.cocoa.application;

/**
 * A view with tabs; one is shown.
 */
public class NSTabView extends NSView {
	/**
	 * Shows the tab with the identifier.
	 *
	 * @param identifier the tab's identifier
	 */
	public void selectTabViewItemWithIdentifier(Object identifier) {
		show("tab", identifier);
	}
}
