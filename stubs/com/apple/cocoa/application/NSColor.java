/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSColor).
 */
package com.apple.cocoa.application;

/**
 * A colour, known by name.
 */
public class NSColor {
	private String name;

	private NSColor(String name) {
		this.name = name;
	}

	/**
	 * @return red
	 */
	public static NSColor redColor() {
		return new NSColor("red");
	}

	/**
	 * @return the grey of disabled text
	 */
	public static NSColor disabledControlTextColor() {
		return new NSColor("grey");
	}

	/**
	 * @return black
	 */
	public static NSColor blackColor() {
		return new NSColor("black");
	}

	/**
	 * @return white
	 */
	public static NSColor whiteColor() {
		return new NSColor("white");
	}

	/**
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String toString() {
		return name;
	}
}
