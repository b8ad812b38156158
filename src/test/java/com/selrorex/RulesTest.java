package com.selrorex;

import static org.junit.Assert.assertEquals;

import com.selrorex.storage.Item;

import org.junit.Test;

/**
 * Small rules: the stored image name.
 */
public class RulesTest {

	/** The name after the user's folder gives key, stamp, size and type; the user's folder ("x", "-", "." in it) is not read. */
	@Test
	public void storedPathIsParsed() {
		Item item = new Item();
		item.setPath("al-ex.b/12-1200000000000-640x480.jpg");
		assertEquals("12", item.getKey());
		assertEquals(1200000000000L, item.getStamp());
		assertEquals(640, item.getWidth());
		assertEquals(480, item.getHeight());
		assertEquals("jpg", item.getExt());
	}
}
