/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTextFieldCell).
 */
package com.apple.cocoa.application;

/**
 * A text cell; the stand-in draws no cells, so its colour is kept only.
 */
public class NSTextFieldCell extends NSCell {
	NSColor textColor;

	/**
	 * Creates a cell.
	 *
	 * @param title the text
	 */
	public NSTextFieldCell(String title) {
		super(title);
	}

	/**
	 * Sets the text colour.
	 *
	 * @param color the colour
	 */
	public void setTextColor(NSColor color) {
		textColor = color;
	}
}
