/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSDictionary).
 */
package com.apple.cocoa.foundation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary that keeps its keys in the order they were added; safe to share between threads.
 */
public class NSDictionary {
	final Map map = Collections.synchronizedMap(new LinkedHashMap());

	/**
	 * Creates an empty dictionary.
	 */
	public NSDictionary() {
	}

	/**
	 * Creates a copy of a dictionary.
	 *
	 * @param other the dictionary to copy
	 */
	public NSDictionary(NSDictionary other) {
		if (other != null) {
			synchronized (other.map) {
				map.putAll(other.map);
			}
		}
	}

	/**
	 * Returns the value for the key.
	 *
	 * @param key the key
	 * @return the value, or null
	 */
	public Object objectForKey(Object key) {
		return key == null ? null : map.get(key);
	}

	/**
	 * Returns the keys, in the order they were added.
	 *
	 * @return the keys
	 */
	public NSArray allKeys() {
		synchronized (map) {
			return new NSArray(map.keySet().toArray());
		}
	}

	/**
	 * Enumerates the keys over a copy, so the dictionary may change meanwhile.
	 *
	 * @return the keys
	 */
	public Enumeration keyEnumerator() {
		return allKeys().objectEnumerator();
	}
}
