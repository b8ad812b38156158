package com.selrorex;

import static org.junit.Assert.assertEquals;

import com.selrorex.storage.Item;
import com.selrorex.storage.s3.S3Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Small rules: the string S3 requests sign, and the stored image name.
 */
public class RulesTest {

	/** Method, MD5, type and date, the x-amz- headers lower-cased and sorted, the resource without its query. */
	@Test
	public void canonicalStringForSigning() {
		Map headers = new HashMap();
		headers.put("X-Amz-Meta-Title", Collections.singletonList("Coast"));
		headers.put("Content-Type", Collections.singletonList("image/jpeg"));
		headers.put("x-amz-acl", Collections.singletonList("public-read"));
		headers.put("Date", Collections.singletonList("Thu, 17 Dec 2026"));
		headers.put("Content-MD5", Collections.singletonList("md5=="));
		assertEquals("PUT\nmd5==\nimage/jpeg\nThu, 17 Dec 2026\nx-amz-acl:public-read\nx-amz-meta-title:Coast\n/gallery/alex/1.jpg",
				S3Utils.makeCanonicalString("PUT", "/gallery/alex/1.jpg?acl", headers));
		assertEquals("GET\n\n\n\n/gallery/", S3Utils.makeCanonicalString("GET", "/gallery/", new HashMap()));
	}

	/** The name after the user's folder gives key, stamp, size and type; the folder's "x" is not read. */
	@Test
	public void storedPathIsParsed() {
		Item item = new Item();
		item.setPath("alex/12-1200000000000-640x480.jpg");
		assertEquals("12", item.getKey());
		assertEquals(1200000000000L, item.getStamp());
		assertEquals(640, item.getWidth());
		assertEquals(480, item.getHeight());
		assertEquals("jpg", item.getExt());
	}
}
