package com.selrorex.util;

import com.apple.cocoa.application.NSView;
import com.apple.cocoa.foundation.NSRect;

/**
 * Slides views to new frames.
 */
public class ViewFader {

	/**
	 * Moves each view that is not null to its frame.
	 *
	 * @param view the view coming in, or null
	 * @param frame its frame
	 * @param oldView the view going out, or null
	 * @param oldFrame its frame
	 */
	public static void slide(NSView view, NSRect frame, NSView oldView, NSRect oldFrame) {
		if (view != null) {
			view.setFrame(frame);
		}
		if (oldView != null) {
			oldView.setFrame(oldFrame);
		}
	}
}
