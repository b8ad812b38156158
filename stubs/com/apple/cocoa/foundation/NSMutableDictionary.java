/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSMutableDictionary).
 */
package com.apple.cocoa.foundation;

/**
 * A dictionary that can change.
 */
public class NSMutableDictionary extends NSDictionary {
	/**
	 * Creates an empty dictionary.
	 */
	public NSMutableDictionary() {
	}

	/**
	 * Creates a copy of a dictionary.
	 *
	 * @param other the dictionary to copy
	 */
	public NSMutableDictionary(NSDictionary other) {
		super(other);
	}

	/**
	 * Sets the value for the key; neither may be null, as in Cocoa.
	 *
	 * @param value the value
	 * @param key the key
	 */
	public void setObjectForKey(Object value, Object key) {
		if (value == null || key == null) {
			throw new IllegalArgumentException("null value or key");
		}
		map.put(key, value);
	}

	/**
	 * Removes the key.
	 *
	 * @param key the key
	 */
	public void removeObjectForKey(Object key) {
		map.remove(key);
	}
}
