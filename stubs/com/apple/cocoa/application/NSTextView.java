/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTextView).
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;

/**
 * A text area.
 */
public class NSTextView extends NSView {
	private String string = "";
	private Object delegate;

	/**
	 * Returns the text.
	 *
	 * @return the text
	 */
	public String string() {
		return string;
	}

	/**
	 * Sets the text.
	 *
	 * @param string the text
	 */
	public void setString(String string) {
		this.string = string;
		show("text", string);
	}

	/**
	 * Allows or stops editing.
	 *
	 * @param editable whether it can be edited
	 */
	public void setEditable(boolean editable) {
		show("editable", Boolean.valueOf(editable));
	}

	/**
	 * Sets the font.
	 *
	 * @param font the font
	 */
	public void setFont(NSFont font) {
		show("font", font);
	}

	/**
	 * Sets the delegate.
	 *
	 * @param delegate the delegate
	 */
	public void setDelegate(Object delegate) {
		this.delegate = delegate;
	}

	/**
	 * Typing sets the text and tells the delegate.
	 */
	void input(String command, String argument) throws Exception {
		if (!command.equals("type")) {
			super.input(command, argument);
			return;
		}
		setString(argument);
		tell(delegate, "textDidChange", new Object[] { new NSNotification() });
	}
}
