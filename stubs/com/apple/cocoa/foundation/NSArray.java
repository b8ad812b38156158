/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSArray).
 */
package com.apple.cocoa.foundation;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A fixed list of objects.
 */
public class NSArray {
	private List list;

	/**
	 * Creates an array of the given objects.
	 *
	 * @param objects the objects
	 */
	public NSArray(Object[] objects) {
		list = Arrays.asList(objects.clone());
	}

	/**
	 * Returns the number of objects.
	 *
	 * @return the count
	 */
	public int count() {
		return list.size();
	}

	/**
	 * Returns the object at the index.
	 *
	 * @param index the index
	 * @return the object
	 */
	public Object objectAtIndex(int index) {
		return list.get(index);
	}

	/**
	 * Enumerates the objects in order.
	 *
	 * @return the objects
	 */
	public Enumeration objectEnumerator() {
		return Collections.enumeration(list);
	}
}
