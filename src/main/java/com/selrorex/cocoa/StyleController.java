package com.selrorex.cocoa;

import com.apple.cocoa.application.NSAlertPanel;
import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSColor;
import com.apple.cocoa.application.NSFont;
import com.apple.cocoa.application.NSPopUpButton;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTableColumn;
import com.apple.cocoa.application.NSTableView;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.application.NSTextFieldCell;
import com.apple.cocoa.application.NSTextView;
import com.apple.cocoa.application.NSWindow;
import com.apple.cocoa.foundation.NSNotification;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.apple.cocoa.foundation.NSTimer;
import com.selrorex.iphoto.CustomTheme;
import com.selrorex.iphoto.Theme;
import com.selrorex.iphoto.ThemeAddedListener;
import com.selrorex.iphoto.Themes;
import com.selrorex.service.SelrorexService;
import com.selrorex.util.Log;
import com.selrorex.util.Utils;
import com.selrorex.util.WorkerThread;

import java.util.Iterator;
import java.util.List;

/**
 * Editor for custom CSS themes. Table rows index directly into themes, and the theme field holds
 * the theme of the selected row, or null when no row is selected.
 */
public class StyleController extends NSObject implements ThemeAddedListener {
	private static final long serialVersionUID = 1L;
	private static StyleController instance;
	
	private NSRunLoop mainRunLoop;
	private NSTableView customThemeTableView;
	private NSButton addThemeButton;
	private NSButton deleteThemeButton;
	private NSProgressIndicator progressIndicator;
	private NSTextField textField;
	private NSPopUpButton baseThemeButton;
	private NSButton publishButton;
	private NSTextView styleTextView;
	
	private String publishButtonTitle;
	private List themes;
	private CustomTheme theme;
	private CustomTheme publishedTheme;
	private boolean editing = false;
	
	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static StyleController getInstance() {
		return instance;
	}
	
	/**
	 * Creates a new {@code StyleController}.
	 */
	public StyleController() {
		instance = this;
	}
	
	public void awakeFromNib() {
		// Captured here so QuickPublisher callbacks return to this thread's run loop rather than
		// the worker's.
		mainRunLoop = NSRunLoop.currentRunLoop();
		
		themes = Themes.getCustomThemes();
		customThemeTableView.setDataSource(this);
		customThemeTableView.setDelegate(this);
		
		// The callback method is named by string, so renaming themeListChanged silently breaks
		// this registration.
		Themes.addListener(this, "themeListChanged");
		
		styleTextView.setFont(NSFont.fontWithNameAndSize("Monaco", 12));
		styleTextView.setDelegate(this);
		
		// Sets the initial enabled state; with no row selected, every editing control is disabled.
		themeSelectionChanged();
	}
	
	/**
	 * Adds a custom CSS theme, which the table then selects.
	 * 
	 * @param sender the sending object
	 */
	public void addTheme(Object sender) {
		Themes.addCustomTheme("Untitled Theme");
	}
	
	/**
	 * Confirms deletion of the selected custom CSS theme.
	 * 
	 * @param sender the sending object
	 */
	public void deleteTheme(Object sender) {
		String title = "Delete Custom Theme?";
		String message = "This cannot be undone.";
		
		NSSelector didEnd = new NSSelector("deleteThemeCallback",
				new Class[] { NSWindow.class, Integer.TYPE, Object.class });
		
		NSAlertPanel.beginInformationalAlertSheet(title, "OK", "Cancel", null, deleteThemeButton.window(), this, didEnd, null, null, message);
	}
	
	/**
	 * Deletes the selected custom CSS theme.
	 * 
	 * @param sheet the sheet that fired the event
	 * @param returnCode non-zero to delete, 0 to cancel
	 * @param contextInfo object context info
	 */
	public void deleteThemeCallback(NSWindow sheet, int returnCode, Object contextInfo) {
		if (returnCode == 0) {
			Log.log("delete theme cancelled");
		}
		else {
			// Any non-zero return code (the OK button) deletes the currently selected theme.
			Log.log("deleting theme: " + theme.getName());
			Themes.deleteCustomTheme(theme);
			customThemeTableView.reloadData();
		}
	}
	
	/**
	 * Attempts to immediately publish the CSS.
	 * 
	 * @param sender the sending object
	 */
	public void quickPublish(Object sender) {
		progressIndicator.startAnimation(null);
		
		// The first title is kept so quickPublishFinished can restore it after "Publishing..."
		// has been shown, even when a second publish starts before the first has finished.
		if (publishButtonTitle == null) {
			publishButtonTitle = publishButton.title();
		}
		publishButton.setEnabled(false);
		publishButton.setTitle("Publishing...");
		
		// The selected theme is handed to the thread, and kept for the error alert, so changing the
		// selection during the publish does not change what is published or named.
		publishedTheme = theme;
		QuickPublisher publisher = new QuickPublisher(mainRunLoop, this, "quickPublishFinished", theme);
		publisher.start();
	}
	
	/**
	 * Alerts the user if an error occurred during the quick-publish and
	 * restores the publish button.
	 * 
	 * @param timer the timer
	 */
	public void quickPublishFinished(NSTimer timer) {
		Log.log("quick publish finished");
		
		// A successful run calls callback with no argument, which this method treats as a null
		// exception.
		Exception e = (Exception) timer.userInfo();
		if (e != null) {
			NSAlertPanel.beginCriticalAlertSheet(
					"An error occurred while publishing the custom theme '" + publishedTheme.getName() + "'.",
						"OK", null, null, textField.window(), null, null, null, null,
						"Try a normal 'Publish' of your gallery, which includes more comprehensive error handling.");
		}
		
		// The indicator and button are restored after both success and failure; the button is
		// enabled only while a theme is selected.
		progressIndicator.stopAnimation(null);
		publishButton.setEnabled(theme != null);
		publishButton.setTitle(publishButtonTitle);
	}
	
	/**
	 * Changes the selected custom CSS theme's base theme.
	 * 
	 * @param sender the sending object
	 */
	public void changeBaseTheme(Object sender) {
		String name = baseThemeButton.selectedItem().title();
		Theme base = Themes.getThemeByName(name);
		theme.setBaseTheme(base);
		
		Log.log("changed base theme: " + name);
	}
	
	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSTableView.DataSource
	 */
	public int numberOfRowsInTableView(NSTableView tableView) {
		return themes.size();
	}
	
	/* (non-Javadoc)
	 * @see com.apple.cocoa.application.NSTableView.DataSource
	 */
	public Object tableViewObjectValueForLocation(NSTableView tableView, NSTableColumn tableColumn, int row) {
		// The table has a single column, so tableColumn is ignored.
		return ((Theme) themes.get(row)).getName();
	}
	
	/**
	 * Renames the {@link CustomTheme}.
	 * 
	 * @param tableView the table view
	 * @param object the object value
	 * @param tableColumn the table column
	 * @param row the row
	 */
	public void tableViewSetObjectValueForLocation(NSTableView tableView, Object object, NSTableColumn tableColumn, int row) {
		// This local variable shadows the theme field; the renamed row need not be the selected
		// one.
		CustomTheme theme = (CustomTheme) themes.get(row);
		String name = (String) object;
		theme.setName(name);
		
		Log.log("set theme name to: " + name + " TODO: check for name conflicts");
		
		// Ends the edit mode entered in tableViewShouldEditLocation, so the selected row returns
		// to white text.
		editing = false;
	}
	
	/**
	 * Handles the selection of a theme.
	 * 
	 * @param notification the notification
	 */
	public void tableViewSelectionDidChange(NSNotification notification) {
		themeSelectionChanged();
	}
	
	/**
	 * Sets the color for the selected {@link CustomTheme} to white, so it's
	 * visible against the NSTableView's selectionColor.
	 * 
	 * @param tableView the table view
	 * @param cell the cell
	 * @param tableColumn the table column
	 * @param row the row
	 */
	public void tableViewWillDisplayCell(NSTableView tableView, NSTextFieldCell cell, NSTableColumn tableColumn, int row) {
		// While a name is being edited, the selected row is drawn in black to match the edit
		// field.
		if (row != tableView.selectedRow() || editing) {
			cell.setTextColor(NSColor.blackColor());
		}
		else {
			cell.setTextColor(NSColor.whiteColor());
		}
	}
	
	/**
	 * Keeps track of the edit mode, so the edited cell is drawn in black.
	 * 
	 * @param tableView the table view
	 * @param tableColumn the table column
	 * @param row the row
	 * @return <code>true</code> to indicate canEdit
	 */
	public boolean tableViewShouldEditLocation(NSTableView tableView, NSTableColumn tableColumn, int row) {
		Log.log("about to edit theme name");
		editing = true;
		return true;
	}
	
	/**
	 * Called when the text changes.  Saves the CSS for later publishing.
	 * 
	 * @param notification the notification
	 */
	public void textDidChange(NSNotification notification) {
		// The CSS is saved on every keystroke. This is only reached with a theme selected, since
		// the text view is not editable when theme is null.
		theme.setCSS(styleTextView.string());
	}
	
	/**
	 * Select the {@link CustomTheme} that was just added.
	 * 
	 * @param theme the new theme
	 */
	public void themeAdded(CustomTheme theme) {
		setTheme(theme);
	}
	
	
	
	/**
	 * Sets the visible theme.
	 * 
	 * @param theme the theme
	 */
	public void setTheme(CustomTheme theme) {
		// indexOf uses equals, so the theme must already be in themes; otherwise -1 is passed to
		// selectRow.
		int index = themes.indexOf(theme);
		customThemeTableView.selectRow(index, false);
		themeSelectionChanged();
	}
	
	/**
	 * Called when the list of custom themes changes.
	 */
	public void themeListChanged() {
		themes = Themes.getCustomThemes();
		// The table is reloaded before the selection is read, so the index refers to the new list.
		customThemeTableView.reloadData();
		themeSelectionChanged();
	}
	
	/**
	 * Handles the selection of a theme.
	 */
	private void themeSelectionChanged() {
		int index = customThemeTableView.selectedRow();
		// selectedRow returns -1 when no row is selected.
		theme = index < 0 ? null : (CustomTheme) themes.get(index);
		setThemeDetails();
	}
	
	/**
	 * Enables or disables fields depending on whether a theme is selected.
	 * Also sets the theme details.
	 */
	private void setThemeDetails() {
		if (theme == null) {
			deleteThemeButton.setEnabled(false);
			
			styleTextView.setString("");
			styleTextView.setEditable(false);
			
			// The list is cleared before rebuilding so that repeated selections do not pile up
			// duplicate items.
			baseThemeButton.removeAllItems();
			baseThemeButton.setEnabled(false);
			
			publishButton.setEnabled(false);
		}
		else {
			deleteThemeButton.setEnabled(true);
			
			styleTextView.setString(Utils.nonNull(theme.getCSS()));
			styleTextView.setEditable(true);
			
			baseThemeButton.removeAllItems();
			// "None" stands for no base theme and is selected below when getBaseTheme returns
			// null.
			baseThemeButton.addItem("None");
			for (Iterator groups = Themes.getThemeGroups().iterator(); groups.hasNext(); ) {
				String group = (String) groups.next();
				// Custom groups are skipped, so only non-custom themes can be chosen as a base.
				if (!Themes.isCustom(group)) {
					// This iterator, named themes, shadows the field inside the loop.
					for (Iterator themes = Themes.getThemes(group).iterator(); themes.hasNext(); ) {
						Theme base = (Theme) themes.next();
						baseThemeButton.addItem(base.getName());
					}
				}
			}
			Theme base = theme.getBaseTheme();
			baseThemeButton.selectItemWithTitle(base == null ? "None" : base.getName());
			baseThemeButton.setEnabled(true);
			
			publishButton.setEnabled(true);
		}
	}
	
	/**
	 * A {@link WorkerThread} that _publishes_ the CSS.
	 */
	private class QuickPublisher extends WorkerThread {
		private CustomTheme theme;
		
		/**
		 * Creates a new {@code QuickPublisher}.
		 * 
		 * @param runLoop the {@link NSRunLoop} to perform the callback on
		 * @param target the target to perform the callback on
		 * @param method the method in the target to perform the callback on
		 * @param theme the theme to publish
		 */
		public QuickPublisher(NSRunLoop runLoop, Object target, String method, CustomTheme theme) {
			super("qpub", runLoop, target, method);
			this.theme = theme;
		}
		
		@Override
		public void run() {
			try {
				SelrorexService.quickPublish(theme);
				// The pause comes after the publish and before the callback, so it only delays the
				// result reported to the UI.
				Utils.pause(500);
				Log.log("published theme");
				callback();
			}
			catch (Exception e) {
				Log.log("error during quick-publish: " + e.getMessage());
				callback(e);
			}
		}
	}
}
