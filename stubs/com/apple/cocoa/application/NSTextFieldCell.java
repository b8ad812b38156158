/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTextFieldCell).
 */
package com.apple.cocoa.application;

/**
 * A text cell; the stand-in draws no cells, so its colour is not kept.
 */
public class NSTextFieldCell extends NSCell {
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
	}
}
