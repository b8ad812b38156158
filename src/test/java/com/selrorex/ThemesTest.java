package com.selrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSDictionary;
import com.selrorex.util.ObjectWithPreferences;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.ServiceStandIn;

/**
 * Custom themes: kept in the user defaults, edited in the themes window and published at once.
 */
public class ThemesTest extends ProgramCase {

	@BeforeClass
	public static void startProgram() throws Exception {
		NSDictionary defaults = new NSDictionary();
		defaults.put("custom-themes", Collections.singletonMap("old", "Autumn"));
		defaults.put("custom-themes-css", Collections.singletonMap("old", "h1 {}"));
		defaults.put("custom-themes-base", Collections.singletonMap("old", "polished.sky"));
		start(1, 20, 15, defaults);
	}

	/** The saved value of the theme in the group. */
	private static Object saved(String key, String group) {
		return ObjectWithPreferences.objectForKeyInGroup(key, group);
	}

	/** A saved theme whose key lacks "custom." is saved again under "custom.1" at start. */
	@Test
	public void themeWithoutCustomKeyIsRekeyedAtStart() throws Exception {
		assertEquals("Autumn", saved("custom.1", "custom-themes"));
		assertEquals("h1 {}", saved("custom.1", "custom-themes-css"));
		assertEquals("polished.sky", saved("custom.1", "custom-themes-base"));
		assertNull(saved("old", "custom-themes"));
	}

	/**
	 * A theme is added and selected, renamed, given CSS and a base theme, published at once and
	 * deleted.
	 */
	@Test
	public void addEditPublishAndDeleteATheme() throws Exception {
		type("style.addThemeButton performClick");
		waitFor("style.customThemeTableView rows: [Autumn, Untitled Theme]");
		waitFor("style.customThemeTableView selected row: 1");

		type("edit style.customThemeTableView 1 Harbour");
		waitFor("style.customThemeTableView rows: [Autumn, Harbour]");
		type("type style.styleTextView body { color: red }");
		type("select style.baseThemeButton Basic Blue");
		assertEquals("Harbour", saved("custom.2", "custom-themes"));
		assertEquals("body { color: red }", saved("custom.2", "custom-themes-css"));
		assertEquals("basic.blue", saved("custom.2", "custom-themes-base"));

		account("gus");
		type("style quickPublish");
		waitFor("style.publishButton title: Publishing...");
		assertEquals("style.publishButton title: Publish", waitFor("style.publishButton title: "));
		ServiceStandIn.Record theme = (ServiceStandIn.Record) service.records("gus", "theme").get(0);
		assertEquals("custom.2", theme.key);
		assertTrue(theme.body, theme.body.contains("<css>body { color: red }</css>"));

		// a failing publish names its theme and puts the button back, though the row was unselected
		service.account("gus").password = "changed";
		type("style quickPublish");
		type("select style.customThemeTableView -1");
		waitFor("sheet: critical alert: An error occurred while publishing the custom theme 'Harbour'.");
		// the button gets its title back and stays disabled: no row is selected
		assertEquals("style.publishButton title: Publish", waitFor("style.publishButton "));
		type("answer 1");
		service.account("gus").password = "secret";
		type("select style.customThemeTableView 1");

		type("style deleteTheme");
		waitFor("sheet: alert: Delete Custom Theme?");
		type("answer 1");
		waitFor("style.customThemeTableView rows: [Autumn]");
		assertNull(saved("custom.2", "custom-themes"));
		assertNull(saved("custom.2", "custom-themes-css"));
	}
}
