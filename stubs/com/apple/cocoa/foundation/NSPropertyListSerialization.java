/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSPropertyListSerialization):
 * property lists are read and written with the served dd-plist library.
 */
package com.apple.cocoa.foundation;

import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;

import java.util.Iterator;
import java.util.Map;

/**
 * Turns property list data into NSDictionary, NSArray, String, Number and Boolean objects.
 */
public class NSPropertyListSerialization {
	/**
	 * Parses property list data in any of its formats.
	 *
	 * @param data the data
	 * @param options the mutability options (not used)
	 * @param format receives the format (not set)
	 * @param errorString receives an error message when parsing fails
	 * @return the property list, or null when it can't be parsed
	 */
	public static Object propertyListFromData(NSData data, int options, int[] format, String[] errorString) {
		try {
			return toCocoa(PropertyListParser.parse(data.bytes));
		} catch (Exception e) {
			errorString[0] = e.toString();
			return null;
		}
	}

	/**
	 * Converts a dd-plist object into the stand-in's objects.
	 */
	static Object toCocoa(com.dd.plist.NSObject o) {
		if (o instanceof com.dd.plist.NSDictionary) {
			NSMutableDictionary dict = new NSMutableDictionary();
			Iterator iter = ((com.dd.plist.NSDictionary) o).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry e = (Map.Entry) iter.next();
				dict.setObjectForKey(toCocoa((com.dd.plist.NSObject) e.getValue()), e.getKey());
			}
			return dict;
		}
		if (o instanceof com.dd.plist.NSArray) {
			com.dd.plist.NSObject[] items = ((com.dd.plist.NSArray) o).getArray();
			Object[] objects = new Object[items.length];
			for (int i = 0; i < items.length; i++) {
				objects[i] = toCocoa(items[i]);
			}
			return new NSArray(objects);
		}
		if (o instanceof NSNumber) {
			NSNumber n = (NSNumber) o;
			if (n.type() == NSNumber.BOOLEAN) {
				return Boolean.valueOf(n.boolValue());
			}
			return n.isInteger() ? (Object) Long.valueOf(n.longValue()) : (Object) Double.valueOf(n.doubleValue());
		}
		return o.toJavaObject();
	}

	/**
	 * Converts the stand-in's objects into dd-plist objects.
	 */
	static com.dd.plist.NSObject toPlist(Object o) {
		if (o instanceof NSDictionary) {
			com.dd.plist.NSDictionary dict = new com.dd.plist.NSDictionary();
			NSArray keys = ((NSDictionary) o).allKeys();
			for (int i = 0; i < keys.count(); i++) {
				dict.put((String) keys.objectAtIndex(i), toPlist(((NSDictionary) o).objectForKey(keys.objectAtIndex(i))));
			}
			return dict;
		}
		if (o instanceof NSArray) {
			NSArray array = (NSArray) o;
			com.dd.plist.NSArray plist = new com.dd.plist.NSArray(array.count());
			for (int i = 0; i < array.count(); i++) {
				plist.setValue(i, toPlist(array.objectAtIndex(i)));
			}
			return plist;
		}
		return com.dd.plist.NSObject.fromJavaObject(o);
	}
}
