/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSProgressIndicator).
 */
package com.apple.cocoa.application;

/**
 * A progress bar or spinner.
 */
public class NSProgressIndicator extends NSView {
	/**
	 * Sets the progress.
	 *
	 * @param value the value, 0 to 100
	 */
	public void setDoubleValue(double value) {
		show("progress", Integer.valueOf((int) value));
	}

	/**
	 * Starts spinning.
	 *
	 * @param sender the sender
	 */
	public void startAnimation(Object sender) {
		show("spinning", Boolean.TRUE);
	}

	/**
	 * Stops spinning.
	 *
	 * @param sender the sender
	 */
	public void stopAnimation(Object sender) {
		show("spinning", Boolean.FALSE);
	}
}
