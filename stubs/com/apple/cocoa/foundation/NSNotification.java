/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSNotification).
 */
package com.apple.cocoa.foundation;

/**
 * A named notification about an object.
 */
public class NSNotification {
	private String name;
	private Object object;

	/**
	 * Creates a notification.
	 *
	 * @param name the name
	 * @param object the object it is about
	 */
	public NSNotification(String name, Object object) {
		this.name = name;
		this.object = object;
	}

	/**
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String name() {
		return name;
	}

	/**
	 * Returns the object the notification is about.
	 *
	 * @return the object
	 */
	public Object object() {
		return object;
	}
}
