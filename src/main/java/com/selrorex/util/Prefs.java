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

	public String username() {
		return (String) get("username");
	}

	public void setUsername(String username) {
		set(username, "username");
	}

	public String password() {
		return (String) get("password");
	}

	public void setPassword(String password) {
		set(password, "password");
	}

	public String email() {
		return (String) get("email");
	}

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

	public String siteTitle() {
		return (String) get("siteTitle");
	}

	public String siteSubtitle() {
		return (String) get("siteSubtitle");
	}

	public String siteDescription() {
		return (String) get("siteDescription");
	}

	public String siteTheme() {
		return (String) get("siteTheme");
	}

	public boolean ignoreFoldersWhenPublishing() {
		return Boolean.TRUE.equals(get("ignoreFoldersWhenPublishing"));
	}

	public boolean useMarkdown() {
		return Boolean.TRUE.equals(get("useMarkdown"));
	}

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

	public void setStorage(long storage) {
		set(new Long(storage), "storage");
	}

	private Object get(String key) {
		return NSUserDefaults.standardUserDefaults().objectForKey(key);
	}

	private void set(Object value, String key) {
		NSUserDefaults.standardUserDefaults().setObjectForKey(value, key);
	}
}
