/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSView).
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSRect;
import com.apple.cocoa.foundation.NSSelector;

import java.lang.reflect.InvocationTargetException;

/**
 * A view in a window, with a frame.
 */
public class NSView extends NSResponder {
	NSWindow window;
	NSRect frame = new NSRect();

	/**
	 * Returns the window the view lies in.
	 *
	 * @return the window
	 */
	public NSWindow window() {
		return window;
	}

	/**
	 * Returns the frame.
	 *
	 * @return the frame
	 */
	public NSRect frame() {
		return frame;
	}

	/**
	 * Moves the view.
	 *
	 * @param frame the new frame
	 */
	public void setFrame(NSRect frame) {
		this.frame = frame;
		show("frame", frame);
	}

	/**
	 * Hides or shows the view.
	 *
	 * @param hidden whether it is hidden
	 */
	public void setHidden(boolean hidden) {
		show("hidden", Boolean.valueOf(hidden));
	}

	/**
	 * Tells a delegate a message when it implements it; what the delegate throws is thrown on,
	 * unchecked.
	 *
	 * @param delegate the delegate
	 * @param message the method name
	 * @param args the arguments
	 * @return the result, or null
	 */
	static Object tell(Object delegate, String message, Object[] args) {
		NSSelector selector = new NSSelector(message, null);
		if (!selector.implementedByObject(delegate, args.length)) {
			return null;
		}
		try {
			return selector.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends an action to its target, with the sender when the action takes an argument.
	 *
	 * @param target the target
	 * @param action the method name
	 * @param sender the sender
	 */
	static void sendAction(Object target, String action, Object sender) {
		tell(target, action, new NSSelector(action, null).implementedByObject(target, 1) ? new Object[] { sender } : new Object[0]);
	}
}
