package com.selrorex.iphoto;

import com.selrorex.util.ObjectWithPreferences;

/**
 * A gallery theme. Themes are equal when their keys are.
 */
public class Theme extends ObjectWithPreferences {
	
	private String key;
	private String name;
	
	/**
	 * Creates a theme.
	 */
	public Theme(String key, String name) {
		this.key = key;
		this.name = name;
	}
	
	/**
	 * Returns the key, e.g. "basic.silver".
	 */
	public String getKey() {
		return key;
	}
	
	/**
	 * Returns the name shown to the user.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns whether the other object is a theme with the same key.
	 */
	public boolean equals(Object o) {
		return o instanceof Theme && key.equals(((Theme) o).getKey());
	}
	
	/**
	 * Returns the key's hash code.
	 */
	public int hashCode() {
		return key.hashCode();
	}
	
}
