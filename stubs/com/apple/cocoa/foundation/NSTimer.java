/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.foundation.NSTimer).
 */
package com.apple.cocoa.foundation;

/**
 * A one-shot message to a target, fired by the run loop it is added to, with the timer itself as
 * the argument.
 */
public class NSTimer {
	private Object target;
	private NSSelector selector;
	private Object userInfo;

	/**
	 * Creates a timer; the stand-in fires it as soon as its run loop gets to it.
	 *
	 * @param seconds the interval (not used)
	 * @param target the object to message
	 * @param selector the method, taking the timer
	 * @param userInfo the value the timer carries
	 * @param repeats whether it repeats (not used)
	 */
	public NSTimer(double seconds, Object target, NSSelector selector, Object userInfo, boolean repeats) {
		this.target = target;
		this.selector = selector;
		this.userInfo = userInfo;
	}

	/**
	 * Returns the value the timer carries.
	 *
	 * @return the user info
	 */
	public Object userInfo() {
		return userInfo;
	}

	/**
	 * Sends the message.
	 *
	 * @throws Exception if the method threw
	 */
	void fire() throws Exception {
		selector.invoke(target, this);
	}
}
