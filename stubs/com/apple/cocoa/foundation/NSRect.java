/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSRect).
 */
package com.apple.cocoa.foundation;

/**
 * A rectangle: origin and size.
 */
public class NSRect {
	private float x, y, width, height;

	/**
	 * Creates the empty rectangle.
	 */
	public NSRect() {
	}

	/**
	 * Creates a rectangle.
	 *
	 * @param x the left
	 * @param y the bottom
	 * @param width the width
	 * @param height the height
	 */
	public NSRect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Returns "x,y WxH".
	 *
	 * @return the rectangle as text
	 */
	public String toString() {
		return (int) x + "," + (int) y + " " + (int) width + "x" + (int) height;
	}
}
