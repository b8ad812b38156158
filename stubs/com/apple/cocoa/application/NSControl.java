/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSControl).
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSUserDefaults;

/**
 * A control: a text value, an enabled flag, a delegate, and an action sent to a target.
 */
public class NSControl extends NSView {
	private String stringValue = "";
	private boolean enabled = true;
	private Object delegate;
	Object target;
	String action;
	String bindingKey;

	/**
	 * Returns the text.
	 *
	 * @return the text
	 */
	public String stringValue() {
		return stringValue;
	}

	/**
	 * Sets the text.
	 *
	 * @param value the text
	 */
	public void setStringValue(String value) {
		stringValue = value == null ? "" : value;
		show("text", stringValue);
	}

	/**
	 * Enables or disables the control.
	 *
	 * @param enabled whether it is enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		show("enabled", Boolean.valueOf(enabled));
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
	 * Returns the delegate.
	 *
	 * @return the delegate
	 */
	public Object delegate() {
		return delegate;
	}

	/**
	 * Clicks the control: its action goes to its target.
	 *
	 * @param sender the sender
	 */
	public void performClick(Object sender) {
		if (!enabled) {
			NSApplication.print(name + " is disabled");
		} else if (action != null) {
			sendAction(target, action, this);
		}
	}

	/**
	 * Typing sets the text, writes a bound default and tells the delegate.
	 */
	void input(String command, String argument) throws Exception {
		if (!command.equals("type")) {
			super.input(command, argument);
			return;
		}
		setStringValue(argument);
		if (bindingKey != null) {
			NSUserDefaults.standardUserDefaults().setObjectForKey(argument, bindingKey);
		}
		tell(delegate, "controlTextDidChange", new Object[] { new NSNotification() });
	}
}
