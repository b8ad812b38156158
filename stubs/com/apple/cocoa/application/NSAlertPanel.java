/*
 * Stand-in for Apple's Cocoa-Java (com.apple.cocoa.application.NSAlertPanel): the alert is printed
 * and answered by a typed return code.
 */
package com.apple.cocoa.application;

import com.apple.cocoa.foundation.NSSelector;

/**
 * Alert sheets.
 */
public class NSAlertPanel {
	/**
	 * Shows an informational alert sheet; the typed answer (1 default, 0 alternate, -1 other) goes
	 * to the didEnd selector as (sheet, code, context).
	 *
	 * @param title the title
	 * @param defaultButton the default button
	 * @param alternateButton the alternate button, or null
	 * @param otherButton the other button, or null
	 * @param window the window the sheet is on
	 * @param delegate the object told when it ends
	 * @param didEnd the method told, or null
	 * @param didDismiss not used
	 * @param contextInfo handed to didEnd
	 * @param message the message
	 */
	public static void beginInformationalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton,
			NSWindow window, Object delegate, NSSelector didEnd, NSSelector didDismiss, Object contextInfo, String message) {
		begin("alert", title, defaultButton, alternateButton, otherButton, delegate, didEnd, contextInfo, message);
	}

	/**
	 * Shows a critical alert sheet, as {@link #beginInformationalAlertSheet}.
	 *
	 * @param title the title
	 * @param defaultButton the default button
	 * @param alternateButton the alternate button, or null
	 * @param otherButton the other button, or null
	 * @param window the window the sheet is on
	 * @param delegate the object told when it ends
	 * @param didEnd the method told, or null
	 * @param didDismiss not used
	 * @param contextInfo handed to didEnd
	 * @param message the message
	 */
	public static void beginCriticalAlertSheet(String title, String defaultButton, String alternateButton, String otherButton,
			NSWindow window, Object delegate, NSSelector didEnd, NSSelector didDismiss, Object contextInfo, String message) {
		begin("critical alert", title, defaultButton, alternateButton, otherButton, delegate, didEnd, contextInfo, message);
	}

	private static void begin(String kind, String title, String defaultButton, String alternateButton, String otherButton,
			Object delegate, NSSelector didEnd, Object contextInfo, String message) {
		String buttons = "[1 " + defaultButton + "]" + (alternateButton == null ? "" : " [0 " + alternateButton + "]")
				+ (otherButton == null ? "" : " [-1 " + otherButton + "]");
		NSApplication.sharedApplication().beginSheet(null, kind + ": " + title + " | " + message + " | " + buttons, delegate, didEnd, contextInfo);
	}
}
