/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSPopUpButton).
 */
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.List;

/**
 * A pop-up menu of titled items, one selected.
 */
public class NSPopUpButton extends NSButton {
	private List titles = new ArrayList();
	private NSMenuItem selected;

	/**
	 * Removes every item.
	 */
	public void removeAllItems() {
		titles.clear();
		selected = null;
		show("items", titles);
	}

	/**
	 * Adds an item; the first one is selected.
	 *
	 * @param title the item's title
	 */
	public void addItem(String title) {
		titles.add(title);
		show("items", titles);
		if (selected == null) {
			selectItemWithTitle(title);
		}
	}

	/**
	 * Selects the item with the title, when there is one.
	 *
	 * @param title the title
	 */
	public void selectItemWithTitle(String title) {
		if (titles.contains(title)) {
			selected = new NSMenuItem(title);
			show("selected", title);
		}
	}

	/**
	 * Returns the selected item.
	 *
	 * @return the item, or null
	 */
	public NSMenuItem selectedItem() {
		return selected;
	}

	/**
	 * "select" picks the item with that title and sends the action.
	 */
	void input(String command, String argument) throws Exception {
		if (!command.equals("select") || !titles.contains(argument)) {
			super.input(command, argument);
			return;
		}
		selectItemWithTitle(argument);
		performClick(this);
	}
}
