/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTextField).
 */
package com.apple.cocoa.application;

/**
 * A text field.
 */
public class NSTextField extends NSControl {
	/**
	 * Sets the text colour.
	 *
	 * @param color the colour
	 */
	public void setTextColor(NSColor color) {
		show("color", color);
	}
}
