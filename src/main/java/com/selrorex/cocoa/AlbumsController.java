package com.selrorex.cocoa;

import com.apple.cocoa.foundation.NSObject;

/**
 * The albums list's controller, an outlet of {@link RunLoop}; it has no actions of its own yet.
 */
public class AlbumsController extends NSObject {
	private static final long serialVersionUID = 1L;
}
