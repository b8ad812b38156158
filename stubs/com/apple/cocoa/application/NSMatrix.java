/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSMatrix).
 */
package com.apple.cocoa.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A group of radio cells, one of them selected; the nib names the cells, tagged 0, 1, ...
 */
public class NSMatrix extends NSControl {
	List cells = new ArrayList();
	private NSCell selected;

	/**
	 * Returns the selected cell.
	 *
	 * @return the cell
	 */
	public NSCell selectedCell() {
		return selected;
	}

	/**
	 * Selects a cell.
	 */
	void select(NSCell cell) {
		selected = cell;
		show("selected", cell.title);
	}

	/**
	 * "select" picks the cell with that tag or title and sends the action.
	 */
	void input(String command, String argument) throws Exception {
		Iterator iter = cells.iterator();
		while (command.equals("select") && iter.hasNext()) {
			NSCell cell = (NSCell) iter.next();
			if (argument.equals(cell.title) || argument.equals(String.valueOf(cell.tag()))) {
				select(cell);
				performClick(this);
				return;
			}
		}
		super.input(command, argument);
	}
}
