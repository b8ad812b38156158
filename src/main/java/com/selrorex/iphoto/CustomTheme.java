/*
 * Stores user-defined themes as entries in preference groups keyed by a theme key. The name lives
 * in "custom-themes", the CSS in "custom-themes-css" and the base theme's key in
 * "custom-themes-base". getThemes builds one object per key in the name group, create takes a
 * fresh "custom." key, and delete clears all three entries.
 */
package com.selrorex.iphoto;

import com.selrorex.util.Log;
import com.selrorex.util.Utils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class CustomTheme extends Theme implements Comparable {
	
	public static List getThemes() {
		List themes = new ArrayList();
		Enumeration e = keysInGroup("custom-themes").objectEnumerator();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			themes.add(new CustomTheme(key));
		}
		return themes;
	}
	
	// re-creates themes whose keys lack the "custom." prefix
	public static void fixKeys() {
		// getThemes returns a list built at call time, so themes created inside this loop are not
		// visited again.
		Iterator iter = getThemes().iterator();
		while (iter.hasNext()) {
			CustomTheme theme = (CustomTheme) iter.next();
			if (!theme.getKey().startsWith("custom.")) {
				CustomTheme fixed = CustomTheme.create(theme.getName());
				fixed.setBaseTheme(theme.getBaseTheme());
				fixed.setCSS(theme.getCSS());
				Log.log("fixed theme: " + theme.getKey());
				theme.delete();
			}
		}
	}
	
	public static CustomTheme create(String name) {
		String key = nextKeyInGroup("custom-themes", "custom.");
		CustomTheme theme = new CustomTheme(key);
		theme.setName(name);
		return theme;
	}
	
	private CustomTheme(String key) {
		super(key, null);
	}
	
	public String getName() {
		return (String) objectForKeyInGroup(getKey(), "custom-themes");
	}
	
	public void setName(String name) {
		setObjectForKeyInGroup(name, getKey(), "custom-themes");
	}

	public String getCSS() {
		return (String) objectForKeyInGroup(getKey(), "custom-themes-css");
	}
	
	public void setCSS(String css) {
		setObjectForKeyInGroup(css, getKey(), "custom-themes-css");
	}

	/**
	 * Only the base theme's key is stored; it is looked up through Themes on every call, and
	 * getBaseKey goes through the same lookup.
	 */
	public Theme getBaseTheme() {
		String key = (String) objectForKeyInGroup(getKey(), "custom-themes-base");
		return Themes.getThemeByKey(key);
	}
	
	public void setBaseTheme(Theme theme) {
		String key = (theme == null) ? null : theme.getKey();
		setObjectForKeyInGroup(key, getKey(), "custom-themes-base");
	}

	public String getBaseKey() {
		Theme theme = getBaseTheme();
		return (theme == null) ? null : theme.getKey();
	}

	public void delete() {
		setName(null);
		setCSS(null);
		setBaseTheme(null);
	}
	
	/**
	 * Joins name, base key and CSS with "|" and hashes the result, so a change to any of the three
	 * gives a different input string.
	 */
	public String digest() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Utils.nonNull(getName()));
		buffer.append("|").append(Utils.nonNull(getBaseKey()));
		buffer.append("|").append(Utils.nonNull(getCSS()));
		return Utils.digestString(buffer.toString());
	}
	
	/**
	 * Orders by name; a null name on either side throws NullPointerException.
	 */
	public int compareTo(Object o) {
		CustomTheme theme = (CustomTheme) o;
		return this.getName().compareTo(theme.getName());
	}
	
}
