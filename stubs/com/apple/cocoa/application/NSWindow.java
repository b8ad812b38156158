/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSWindow).
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;

/**
 * A window: shown or not, with a delegate and a focused view.
 */
public class NSWindow extends NSResponder {
	private Object delegate;

	/**
	 * Sets the delegate.
	 *
	 * @param delegate the delegate
	 */
	public void setDelegate(Object delegate) {
		this.delegate = delegate;
	}

	/**
	 * Shows the window in front; a window that is not a panel becomes the main window.
	 *
	 * @param sender the sender
	 */
	public void makeKeyAndOrderFront(Object sender) {
		show("visible", Boolean.TRUE);
		NSApplication.sharedApplication().windowShown(this);
	}

	/**
	 * Hides the window, telling no one.
	 *
	 * @param sender the sender
	 */
	public void orderOut(Object sender) {
		show("visible", Boolean.FALSE);
	}

	/**
	 * Closes the window as its close box does: the delegate hears windowWillClose first.
	 *
	 * @param sender the sender
	 */
	public void performClose(Object sender) {
		NSView.tell(delegate, "windowWillClose", new Object[] { new NSNotification() });
		orderOut(sender);
	}

	/**
	 * Gives a view the focus.
	 *
	 * @param responder the view, or null for the window itself
	 * @return true
	 */
	public boolean makeFirstResponder(NSResponder responder) {
		show("focus", responder == null ? null : responder.name);
		return true;
	}

	/**
	 * "close" closes the window by its close box.
	 */
	void input(String command, String argument) throws Exception {
		if (command.equals("close")) {
			performClose(null);
		} else {
			super.input(command, argument);
		}
	}
}
