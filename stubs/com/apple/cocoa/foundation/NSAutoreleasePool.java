/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSAutoreleasePool): Java collects
 * its own garbage, so there is nothing to release.
 */
package com.apple.cocoa.foundation;

/**
 * An autorelease pool that holds nothing.
 */
public class NSAutoreleasePool {
	/**
	 * Opens a pool.
	 *
	 * @return the pool's handle
	 */
	public static int push() {
		return 0;
	}

	/**
	 * Closes a pool.
	 *
	 * @param pool the handle from push
	 */
	public static void pop(int pool) {
	}
}
