package com.selrorex.util;

import com.apple.cocoa.foundation.NSArray;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSUserDefaults;

/**
 * Keeps settings in groups in the user defaults: each group is a dictionary default, keyed by the
 * object's key. A group used as a set holds its members with the value true.
 */
public class ObjectWithPreferences {

	/**
	 * Returns the value stored for the key in the group.
	 *
	 * @param key the key
	 * @param group the group's default name
	 * @return the value, or null
	 */
	public static Object objectForKeyInGroup(String key, String group) {
		NSDictionary dict = (NSDictionary) NSUserDefaults.standardUserDefaults().objectForKey(group);
		return dict == null ? null : dict.objectForKey(key);
	}

	/**
	 * Stores the value for the key in the group; null removes the key.
	 *
	 * @param value the value, or null
	 * @param key the key
	 * @param group the group's default name
	 */
	public static void setObjectForKeyInGroup(Object value, String key, String group) {
		NSUserDefaults defaults = NSUserDefaults.standardUserDefaults();
		synchronized (defaults) {
			NSMutableDictionary dict = new NSMutableDictionary((NSDictionary) defaults.objectForKey(group));
			if (value == null) {
				dict.removeObjectForKey(key);
			} else {
				dict.setObjectForKey(value, key);
			}
			defaults.setObjectForKey(dict, group);
		}
	}

	/**
	 * Returns the keys of the group, in the order they were added.
	 *
	 * @param group the group's default name
	 * @return the keys
	 */
	public static NSArray keysInGroup(String group) {
		NSDictionary dict = (NSDictionary) NSUserDefaults.standardUserDefaults().objectForKey(group);
		return dict == null ? new NSArray(new Object[0]) : dict.allKeys();
	}

	/**
	 * Returns the prefix with the first number from 1 up that is not yet a key of the group.
	 *
	 * @param group the group's default name
	 * @param prefix the key's prefix, e.g. "custom."
	 * @return the unused key
	 */
	public static String nextKeyInGroup(String group, String prefix) {
		int number = 1;
		while (objectForKeyInGroup(prefix + number, group) != null) {
			number++;
		}
		return prefix + number;
	}

	/**
	 * Returns whether the group holds the key.
	 *
	 * @param group the group's default name
	 * @param key the key
	 * @return whether it is in the group
	 */
	public static boolean groupContainsKey(String group, String key) {
		return objectForKeyInGroup(key, group) != null;
	}

	/**
	 * Adds the key to the group or removes it.
	 *
	 * @param group the group's default name
	 * @param contains whether the group holds the key
	 * @param key the key
	 */
	public static void setGroupContainsKey(String group, boolean contains, String key) {
		setObjectForKeyInGroup(contains ? Boolean.TRUE : null, key, group);
	}
}
