package com.selrorex.cocoa;

import com.apple.cocoa.foundation.NSObject;
import com.selrorex.iphoto.Library;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;
import com.selrorex.util.StringUtils;
import com.selrorex.util.WorkerThread;

import java.io.File;

/**
 * Joins the phases of the program: the library is read at start, and publishing goes register
 * (when no username is saved), login, load, prepare and publish, each phase handed on through the
 * callbacks on the main run loop.
 */
public class MainController extends NSObject {
	private static final long serialVersionUID = 1L;
	private static MainController instance;

	private RunLoop runLoop;
	private LoginController loginController;
	private PublishController publishController;

	private Library library;
	private String phase;
	private boolean paused = false;

	/**
	 * Returns the singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static MainController getInstance() {
		return instance;
	}

	/**
	 * Creates a new {@code MainController}.
	 */
	public MainController() {
		instance = this;
	}

	/**
	 * Reads the library at start.
	 */
	public void awakeFromNib() {
		loadLibrary(null);
	}

	/**
	 * Reads the iPhoto library under the user's home on a worker thread.
	 * 
	 * @param sender the sending object
	 */
	public void loadLibrary(Object sender) {
		new WorkerThread("libr") {
			public void run() {
				try {
					library = new Library(new File(System.getProperty("user.home"), "Pictures/iPhoto Library/AlbumData.xml"));
					runLoop.libraryLoaded();
				}
				catch(Exception e) {
					Log.error("error reading library", e);
				}
			}
		}.start();
	}

	/**
	 * Hands the library that was read to the publisher.
	 */
	public void libraryLoaded() {
		publishController.setLibrary(library);
	}

	/**
	 * Asks for the library folder by hand, once the library has been looked for.
	 * 
	 * @param sender the sending object
	 */
	public void findLibrary(Object sender) {
		if(library != null) {
			library.findLibrary();
		}
	}

	/**
	 * Publishes the gallery: registers first when no username is saved, else logs in.
	 * 
	 * @param sender the sending object
	 */
	public void publish(Object sender) {
		if(StringUtils.isEmpty(Prefs.instance().username())) {
			RegisterController.getInstance().display(sender);
		}
		else {
			login();
		}
	}

	/**
	 * Goes on to log in once the registration panel is done.
	 */
	public void registrationFinished() {
		login();
	}

	/**
	 * Logs in.
	 */
	private void login() {
		phase = "login";
		loginController.login();
	}

	/**
	 * Loads the photos once logged in; a failed login is shown by the login controller.
	 */
	public void loginFinished() {
		if(loginController.loggedIn()) {
			phase = "load";
			publishController.load(loginController.userLogin());
		}
		else {
			phase = null;
			loginController.loginFinished();
		}
	}

	/**
	 * Prepares once the photos are loaded.
	 */
	public void photosLoaded() {
		phase = "prepare";
		publishController.prepare();
	}

	/**
	 * Publishes once prepared.
	 */
	public void prepareFinished() {
		Log.log("uploading " + publishController.getUploadCount() + " photos, removing " + publishController.getDeleteCount());
		phase = "publish";
		paused = false;
		publishController.publish();
	}

	/**
	 * Notes the end of a publish.
	 */
	public void publishFinished() {
		Log.log("publish finished");
		phase = null;
	}

	/**
	 * Pauses a running publish, or resumes a paused one.
	 * 
	 * @param sender the sending object
	 */
	public void pause(Object sender) {
		if("publish".equals(phase)) {
			if(paused) {
				publishController.resumePublish();
			}
			else {
				publishController.pausePublish();
			}
			paused = !paused;
		}
	}

	/**
	 * Cancels the phase that is running.
	 * 
	 * @param sender the sending object
	 */
	public void cancel(Object sender) {
		if("login".equals(phase)) {
			loginController.cancel();
		}
		else if("load".equals(phase)) {
			publishController.cancelLoad();
		}
		else if("prepare".equals(phase)) {
			publishController.cancelPrepare();
		}
		else if("publish".equals(phase)) {
			publishController.cancelPublish();
		}
		phase = null;
	}
}
