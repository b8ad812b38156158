/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSCell).
 */
package com.apple.cocoa.application;

/**
 * A cell of a matrix: a title and a tag.
 */
public class NSCell {
	public static final int OffState = 0;
	public static final int OnState = 1;

	String title;
	private int tag;

	/**
	 * Creates a cell.
	 *
	 * @param title the title
	 */
	public NSCell(String title) {
		this.title = title;
	}

	/**
	 * Returns the tag.
	 *
	 * @return the tag
	 */
	public int tag() {
		return tag;
	}

	/**
	 * Sets the tag.
	 *
	 * @param tag the tag
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
}
