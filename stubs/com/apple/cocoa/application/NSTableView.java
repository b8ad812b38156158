/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSTableView).
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-column table whose rows come from its data source.
 */
public class NSTableView extends NSControl {
	private Object dataSource;
	private int selectedRow = -1;

	/**
	 * Sets the data source.
	 *
	 * @param dataSource the data source
	 */
	public void setDataSource(Object dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Reads the rows from the data source and shows them; a selection past the last row is
	 * cleared.
	 *
	 */
	public void reloadData() {
		List rows = new ArrayList();
		Number count = (Number) tell(dataSource, "numberOfRowsInTableView", new Object[] { this });
		for (int i = 0; count != null && i < count.intValue(); i++) {
			rows.add(tell(dataSource, "tableViewObjectValueForLocation", new Object[] { this, null, Integer.valueOf(i) }));
		}
		show("rows", rows);
		if (selectedRow >= rows.size()) {
			selectRow(-1, false);
		}
	}

	/**
	 * Returns the selected row.
	 *
	 * @return the row, or -1 for none
	 */
	public int selectedRow() {
		return selectedRow;
	}

	/**
	 * Selects a row.
	 *
	 * @param row the row, or -1 for none
	 * @param extend whether to add to the selection (not used)
	 */
	public void selectRow(int row, boolean extend) {
		selectedRow = row;
		show("selected row", Integer.valueOf(row));
	}

	/**
	 * "select" selects a row and tells the delegate; "edit" sets a row's value through the data
	 * source when the delegate allows it.
	 */
	void input(String command, String argument) throws Exception {
		if (command.equals("select")) {
			selectRow(Integer.parseInt(argument.trim()), false);
			tell(delegate(), "tableViewSelectionDidChange", new Object[] { new NSNotification() });
		} else if (command.equals("edit")) {
			String[] words = argument.split(" ", 2);
			Integer row = Integer.valueOf(words[0]);
			if (!Boolean.FALSE.equals(tell(delegate(), "tableViewShouldEditLocation", new Object[] { this, null, row }))) {
				tell(dataSource, "tableViewSetObjectValueForLocation", new Object[] { this, words.length > 1 ? words[1] : "", null, row });
				reloadData();
			}
		} else {
			super.input(command, argument);
		}
	}
}
