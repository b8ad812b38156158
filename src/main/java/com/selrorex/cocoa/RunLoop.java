package com.selrorex.cocoa;

import com.apple.cocoa.application.NSApplication;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSSelector;
import com.selrorex.util.Log;

/**
 * Forwards requests from worker threads to runLoopProxy as actions. It also holds the matching
 * ...Callback handlers, which pass each request on to a controller.
 */
public class RunLoop extends NSObject {
	private static final long serialVersionUID = 1L;
	private static RunLoop instance;

	public NSObject runLoopProxy;
	private MainController mainController;
	private LoginController loginController;
	private AlbumsController albumsController;
	private PublishController publishController;

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static RunLoop getInstance() {
		return instance;
	}

	/**
	 * Creates a new {@code RunLoop}.
	 */
	public RunLoop() {
		// Each construction replaces the shared instance; getInstance returns null until one has
		// been created.
		instance = this;
	}

	/**
	 * Asks the {@link MainController} on the main thread to reload the
	 * library.
	 */
	public void reloadLibrary() {
		NSSelector selector = new NSSelector("reloadLibrary", new Class[] {});
		// Because the proxy is given as the explicit target, the action skips the responder chain.
		// The third argument is the sender handed to the action.
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, null);
	}

	/**
	 * Handles a refresh request.
	 */
	public synchronized void reloadLibraryCallback() {
		mainController.loadLibrary(null);
	}

	/**
	 * Tells the {@link MainController} on the main thread that the library
	 * has been loaded.
	 */
	public void libraryLoaded() {
		NSSelector selector = new NSSelector("libraryLoaded", new Class[] { Integer.class });
		// The selector declares one Integer parameter, so a placeholder Integer is sent;
		// libraryLoadedCallback ignores it.
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, new Integer(0));
	}

	/**
	 * Handles a finished library load request.
	 * 
	 * @param unused a placeholder, ignored
	 */
	public synchronized void libraryLoadedCallback(Integer unused) {
		mainController.libraryLoaded();
	}

	/**
	 * Sets a new {@link PublishStatus} object on the main thread.
	 * 
	 * @param status the publishing status information
	 */
	public void setPublishStatus(NSDictionary status) {
		NSSelector selector = new NSSelector("setPublishStatus", new Class[] { NSDictionary.class });
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, status);
	}

	/**
	 * Handles a set-status request.
	 * 
	 * @param status the publishing status information
	 */
	public synchronized void setPublishStatusCallback(NSDictionary status) {
		publishController.setStatus(new PublishStatus(status));
	}

	/**
	 * Tells the {@link MainController} on the main thread that the login
	 * has finished.
	 */
	public void loginFinished() {
		NSSelector selector = new NSSelector("loginFinished", new Class[] {});
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, null);
	}

	/**
	 * Handles a finished login request.
	 */
	public synchronized void loginFinishedCallback() {
		mainController.loginFinished();
	}

	/**
	 * Tells the {@link MainController} on the main thread that the photos
	 * have been loaded.
	 */
	public void photosLoaded() {
		NSSelector selector = new NSSelector("photosLoaded", new Class[] {});
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, null);
	}

	/**
	 * Handles a reloaded-photos request.
	 */
	public void photosLoadedCallback() {
		mainController.photosLoaded();
	}

	/**
	 * Tells the {@link MainController} on the main thread that the
	 * preparation for publishing has finished.
	 */
	public void prepareFinished() {
		NSSelector selector = new NSSelector("prepareFinished", new Class[] {});
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, null);
	}

	/**
	 * Handles a prepare-finished request.
	 */
	public void prepareFinishedCallback() {
		mainController.prepareFinished();
	}

	/**
	 * Tells the {@link MainController} on the main thread that the publish
	 * process has finished.
	 */
	public void publishFinished() {
		NSSelector selector = new NSSelector("publishFinished", new Class[] {});
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, null);
	}

	/**
	 * Handles a publish-finished request.
	 */
	public void publishFinishedCallback() {
		mainController.publishFinished();
	}

	/**
	 * Asks the main thread to resolve the aliases in the given
	 * {@code NSMutableDictionary}.
	 * 
	 * @param paths the paths to resolve
	 */
	public void resolveAlias(NSMutableDictionary paths) {
		NSSelector selector = new NSSelector("resolveAliases", new Class[] { NSMutableDictionary.class });
		// The dictionary itself travels as the sender argument of the action.
		NSApplication.sharedApplication().sendActionToTargetFromSender(selector, runLoopProxy, paths);
	}

	/**
	 * Handles a resolve-aliases request.
	 */
	public synchronized void resolveAliasesCallback(String unused) {
		Log.log("resolved aliases");
	}
}
