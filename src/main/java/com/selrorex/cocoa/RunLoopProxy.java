package com.selrorex.cocoa;

import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSRunLoop;
import com.apple.cocoa.foundation.NSSelector;
import com.selrorex.util.Log;

import java.io.File;
import java.util.Enumeration;

/**
 * Receives the actions {@link RunLoop} sends from worker threads and runs the matching
 * ...Callback of RunLoop on the main run loop.
 */
public class RunLoopProxy extends NSObject {
	private static final long serialVersionUID = 1L;

	private NSRunLoop mainRunLoop;

	/**
	 * Keeps the main run loop.
	 */
	public void awakeFromNib() {
		mainRunLoop = NSRunLoop.currentRunLoop();
	}

	/**
	 * Runs reloadLibraryCallback on the main run loop.
	 */
	public void reloadLibrary() {
		callback("reloadLibraryCallback", null, null);
	}

	/**
	 * Runs libraryLoadedCallback on the main run loop.
	 */
	public void libraryLoaded(Integer unused) {
		callback("libraryLoadedCallback", Integer.class, unused);
	}

	/**
	 * Runs setPublishStatusCallback on the main run loop.
	 */
	public void setPublishStatus(NSDictionary status) {
		callback("setPublishStatusCallback", NSDictionary.class, status);
	}

	/**
	 * Runs loginFinishedCallback on the main run loop.
	 */
	public void loginFinished() {
		callback("loginFinishedCallback", null, null);
	}

	/**
	 * Runs photosLoadedCallback on the main run loop.
	 */
	public void photosLoaded() {
		callback("photosLoadedCallback", null, null);
	}

	/**
	 * Runs prepareFinishedCallback on the main run loop.
	 */
	public void prepareFinished() {
		callback("prepareFinishedCallback", null, null);
	}

	/**
	 * Runs publishFinishedCallback on the main run loop.
	 */
	public void publishFinished() {
		callback("publishFinishedCallback", null, null);
	}

	/**
	 * Resolves each path of the dictionary in place to the real file, links followed, then runs
	 * the callback.
	 * 
	 * @param paths the paths, each mapped to itself
	 */
	public void resolveAliases(NSMutableDictionary paths) {
		Enumeration keys = paths.keyEnumerator();
		while(keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			try {
				File file = new File((String) paths.objectForKey(key));
				if(file.exists()) {
					paths.setObjectForKey(file.getCanonicalPath(), key);
				}
			}
			catch(Exception e) {
				Log.error("error resolving " + key, e);
			}
		}
		callback("resolveAliasesCallback", String.class, null);
	}

	/**
	 * Runs RunLoop's callback on the main run loop.
	 */
	private void callback(String method, Class type, Object value) {
		NSSelector selector = new NSSelector(method, type == null ? new Class[] {} : new Class[] { type });
		mainRunLoop.performSelectorWithOrder(selector, RunLoop.getInstance(), value, 0, null);
	}
}
