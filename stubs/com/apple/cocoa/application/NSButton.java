/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSButton).
 */
package com.apple.cocoa.application;

/**
 * A button or check box: a title and an on/off state.
 */
public class NSButton extends NSControl {
	private String title = "";
	private int state = NSCell.OffState;

	/**
	 * Returns the title.
	 *
	 * @return the title
	 */
	public String title() {
		return title;
	}

	/**
	 * Sets the title.
	 *
	 * @param title the title
	 */
	public void setTitle(String title) {
		this.title = title;
		show("title", title);
	}

	/**
	 * Returns the state.
	 *
	 * @return NSCell.OnState or NSCell.OffState
	 */
	public int state() {
		return state;
	}

	/**
	 * Sets the state.
	 *
	 * @param state NSCell.OnState or NSCell.OffState
	 */
	public void setState(int state) {
		this.state = state;
		show("checked", Boolean.valueOf(state == NSCell.OnState));
	}

	/**
	 * "check" toggles the box and sends its action.
	 */
	void input(String command, String argument) throws Exception {
		if (!command.equals("check")) {
			super.input(command, argument);
			return;
		}
		setState(state == NSCell.OnState ? NSCell.OffState : NSCell.OnState);
		performClick(this);
	}
}
