/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSResponder): nothing is drawn;
 * windows and views keep their state in fields and print each change a person would see.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of windows and views: a name from the nib and what was last shown of it.
 */
public class NSResponder extends NSObject {
	String name;
	private Map shown = new HashMap();

	/**
	 * Prints "name property: value" when the value differs from what was last shown.
	 *
	 * @param property what changed
	 * @param value the new value
	 */
	void show(String property, Object value) {
		String text = String.valueOf(value);
		synchronized (shown) {
			if (text.equals(shown.put(property, text))) {
				return;
			}
		}
		NSApplication.print(name + " " + property + ": " + text);
	}

	/**
	 * Handles a person's typed input aimed at this object; the base knows none.
	 *
	 * @param command the command, such as "type"
	 * @param argument the rest of the line
	 * @throws Exception if the handling code throws
	 */
	void input(String command, String argument) throws Exception {
		NSApplication.print("can't " + command + " " + name);
	}
}
