/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSData).
 */
package com.apple.cocoa.foundation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The bytes of a file.
 */
public class NSData {
	byte[] bytes;

	/**
	 * Reads the whole file.
	 *
	 * @param file the file
	 * @throws IOException if it can't be read
	 */
	public NSData(File file) throws IOException {
		bytes = Files.readAllBytes(file.toPath());
	}
}
