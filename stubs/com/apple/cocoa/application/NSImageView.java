/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSImageView).
 */
package com.apple.cocoa.application;

/**
 * A view showing an image.
 */
public class NSImageView extends NSView {
	private NSImage image;

	/**
	 * Returns the image.
	 *
	 * @return the image, or null
	 */
	public NSImage image() {
		return image;
	}

	/**
	 * Sets the image.
	 *
	 * @param image the image, or null
	 */
	public void setImage(NSImage image) {
		this.image = image;
		show("image", image);
	}
}
