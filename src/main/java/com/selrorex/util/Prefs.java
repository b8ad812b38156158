package com.selrorex.util;

import com.apple.cocoa.foundation.NSUserDefaults;

/**
 * The program's settings, all kept in the user defaults.
 */
public class Prefs {

	private static final Prefs instance = new Prefs();

	/**
	 * Returns the settings.
	 *
	 * @return the shared instance
	 */
	public static Prefs instance() {
		return instance;
	}

	/**
	 * Returns the domain the galleries live under.
	 *
	 * @return the gallery domain
	 */
	public static String domain() {
		return "company.example";
	}

	/**
	 * Returns the service's address: the system property or user default "selrorex.server" when
	 * set, else the service on the gallery domain.
	 *
	 * @return the service address, without a trailing slash
	 */
	public static String server() {
		String server = System.getProperty("selrorex.server", (String) instance.get("selrorex.server"));
		return server == null ? "https://" + domain() : server;
	}

	/**
	 * Returns the saved username.
	 */
	public String username() {
		return (String) get("username");
	}

	/**
	 * Saves the username.
	 */
	public void setUsername(String username) {
		set(username, "username");
	}

	/**
	 * Returns the saved password.
	 */
	public String password() {
		return (String) get("password");
	}

	/**
	 * Saves the password.
	 */
	public void setPassword(String password) {
		set(password, "password");
	}

	/**
	 * Returns the saved email address.
	 */
	public String email() {
		return (String) get("email");
	}

	/**
	 * Saves the email address.
	 */
	public void setEmail(String email) {
		set(email, "email");
	}

	/**
	 * Keeps the signature the service gave at the last login.
	 *
	 * @param signature the signature, or null
	 */
	public void setSignature(String signature) {
		set(signature, "signature");
	}

	/**
	 * Returns the gallery's title.
	 */
	public String siteTitle() {
		return (String) get("siteTitle");
	}

	/**
	 * Returns the gallery's subtitle.
	 */
	public String siteSubtitle() {
		return (String) get("siteSubtitle");
	}

	/**
	 * Returns the gallery's description.
	 */
	public String siteDescription() {
		return (String) get("siteDescription");
	}

	/**
	 * Returns the key of the gallery's theme.
	 */
	public String siteTheme() {
		return (String) get("siteTheme");
	}

	/**
	 * Returns whether folders are left out of the gallery.
	 */
	public boolean ignoreFoldersWhenPublishing() {
		return Boolean.TRUE.equals(get("ignoreFoldersWhenPublishing"));
	}

	/**
	 * Returns whether comments are written in Markdown.
	 */
	public boolean useMarkdown() {
		return Boolean.TRUE.equals(get("useMarkdown"));
	}

	/**
	 * Returns the gallery's analytics account.
	 */
	public String uacct() {
		return (String) get("uacct");
	}

	/**
	 * Returns the bytes the gallery's images take in storage.
	 *
	 * @return the bytes used
	 */
	public long storage() {
		Number storage = (Number) get("storage");
		return storage == null ? 0L : storage.longValue();
	}

	/**
	 * Saves the bytes the gallery's images take in storage.
	 */
	public void setStorage(long storage) {
		set(new Long(storage), "storage");
	}

	/**
	 * Reads a user default.
	 */
	private Object get(String key) {
		return NSUserDefaults.standardUserDefaults().objectForKey(key);
	}

	/**
	 * Writes a user default; null removes it.
	 */
	private void set(Object value, String key) {
		NSUserDefaults.standardUserDefaults().setObjectForKey(value, key);
	}
}
