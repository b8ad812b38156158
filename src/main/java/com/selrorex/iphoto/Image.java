package com.selrorex.iphoto;

import com.selrorex.util.Size;

/**
 * One published size of a photo.
 */
public class Image {
	
	private Size size;
	
	/**
	 * Creates an image of a photo at a size.
	 */
	public Image(Photo photo, Size size) {
		this.size = size;
	}
	
	/**
	 * Returns the size.
	 */
	public Size getSize() {
		return size;
	}
	
	/**
	 * Returns the width.
	 */
	public int getWidth() {
		return size.getWidth();
	}
	
	/**
	 * Returns the height.
	 */
	public int getHeight() {
		return size.getHeight();
	}
	
}
