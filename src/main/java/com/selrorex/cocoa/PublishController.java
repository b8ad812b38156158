/*
 * Drives a three-phase publish of the photo library from the window. Load resolves aliases and
 * loads photo details. Prepare has a Publisher work out what must change, and publish carries out
 * those changes while setStatus animates each photo across the window. setLibrary and load must
 * come before prepare, because load creates the Publisher that prepare, both count getters and
 * publish use. Each phase starts a fresh WorkerThread held in a field, so cancel, pause and resume
 * act on the latest thread of that phase.
 */
package com.selrorex.cocoa;

import com.apple.cocoa.application.NSButton;
import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.application.NSImageView;
import com.apple.cocoa.application.NSProgressIndicator;
import com.apple.cocoa.application.NSTextField;
import com.apple.cocoa.foundation.NSObject;
import com.apple.cocoa.foundation.NSTimer;
import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;
import com.selrorex.service.UserLogin;
import com.selrorex.util.Log;
import com.selrorex.util.StringUtils;
import com.selrorex.util.ViewFader;
import com.selrorex.util.WorkerThread;

import java.util.Iterator;

/**
 * Runs the load, prepare and publish phases on separate worker threads. Each phase reports to
 * runLoop only when it ends without being cancelled; one that stops on an error shows it.
 */
public class PublishController extends NSObject {

	private static final long serialVersionUID = 1L;

	// interface connections

	public NSProgressIndicator publishProgress;
	public NSTextField statusTextField;
	public NSTextField timeRemainingTextField;
	public NSImageView statusImageView;
	public NSImageView currentImageView;
	public NSImageView startImageView;
	public NSImageView activeImageView;
	public NSImageView oldImageView;
	public NSImageView endImageView;
	public NSButton pauseButton;
	public NSButton cancelButton;

	/**
	 * Receives photosLoaded, prepareFinished and publishFinished, and is handed to each new
	 * Publisher so its PublishStatus can report progress.
	 */
	public RunLoop runLoop;
	public LoginController loginController;

	/**
	 * Saved by load and passed to Publisher.prepare by the prepare thread.
	 */
	private UserLogin login;
	private Library library;
	private Publisher publisher;

	/**
	 * Path of the photo last animated in; setStatus compares each status against it so a photo
	 * slides in only once, not on every progress update.
	 */
	private String currentPhotoPath;

	private LoadThread loadThread;
	private PrepareThread prepareThread;
	private PublishThread publishThread;

	public void setLibrary(Library library) {
		this.library = library;
	}

	// Load
	//
	public void load(UserLogin login) {
		this.login = login;
		// A new Publisher per load discards the work sets and action totals of any earlier run.
		this.publisher = new Publisher(library, runLoop);
		loadThread = new LoadThread();
		loadThread.start();
	}

	public void cancelLoad() {
		loadThread.cancel();
	}

	private class LoadThread extends WorkerThread {

		public LoadThread() {
			super("load", PublishController.this, "publishFailed");
		}

		public void run() {
			try {

				Log.log("Resolve Photo Aliases");
				Photo.resolveAliases();

				Log.logln("Loading Photo Details");
				Iterator iter = library.sourcesByKey.values().iterator();
				// Cancellation is checked only between sources and photos, so a photo whose
				// details are already loading finishes first.
				while(iter.hasNext() && !isCancelled()) {
					Source source = (Source) iter.next();
					Iterator iter2 = source.photos.iterator();
					while(iter2.hasNext() && !isCancelled()) {
						Photo photo = (Photo) iter2.next();
						// Details load only for photos enabled in this source;
						// Publisher.prepareAlbum later skips photos whose details are not loaded.
						if(photo.isEnabled(source)) {
							try {
								photo.loadDetails();
							}
							catch(Exception e) {
								// One failing photo is logged and skipped rather than ending the
								// whole load.
								Log.error("Error loading photo details", e);
							}
						}
					}
				}

				// An exception outside the per-photo catch ends up in the outer catch, which shows
				// the failure instead of calling photosLoaded.
				if(isCancelled()) {
					Log.log("loading cancelled");
				}
				else {
					runLoop.photosLoaded();
				}
			}
			catch(Exception e) {
				Log.error(e);
				callback(e);
			}
		}
	}

	// Prepare
	//
	public void prepare() {

		// The window is reset on the calling thread before the worker starts, so no image or
		// progress from an earlier run remains.
		publishProgress.setDoubleValue(0);
		statusImageView.setImage(NSImage.imageNamed("53_16"));
		statusTextField.setStringValue("Preparing to Publish...");
		timeRemainingTextField.setStringValue("");
		oldImageView.setImage(null);
		activeImageView.setImage(null);
		currentImageView.setImage(null);

		prepareThread = new PrepareThread();
		prepareThread.start();
	}

	public void cancelPrepare() {
		prepareThread.cancel();
	}

	public int getDeleteCount() {
		// Both counts are zero until prepare has filled the sets. The upload count falls during
		// publish because sync removes each key after saving it.
		return publisher.photoKeysToRemove.size();
	}

	public int getUploadCount() {
		return publisher.photoKeysToSave.size();
	}

	private class PrepareThread extends WorkerThread {

		public PrepareThread() {
			super("prep", PublishController.this, "publishFailed");
		}

		public void run() {
	    	try {
				publisher.prepare(login);
				if(isCancelled()) {
					Log.log("prepare cancelled");
				}
				else {
					runLoop.prepareFinished();
				}
	    	}

			catch(Exception e) {
				Log.error(e);
				callback(e);
			}
		}
	}

	// Publish
	//
	public void publish() {
		publishThread = new PublishThread();
		publishThread.start();
	}

	public void pausePublish() {
		publishThread.pause();
		// setStatus ignores every update while paused, so this label stays until resumePublish.
		statusTextField.setStringValue("Paused");
	}

	public void resumePublish() {
		// The label is set before unpausing, so the thread's next status update replaces it rather
		// than being overwritten by it.
		statusTextField.setStringValue("Resuming...");
		publishThread.unpause();
	}

	public void cancelPublish() {
		publishThread.cancel();
	}

	/**
	 * Shows that loading, preparing or publishing stopped on an error.
	 *
	 * @param timer the timer, whose userInfo is the error
	 */
	public void publishFailed(NSTimer timer) {
		// The timer is not read; the same message is shown whichever phase failed.
		statusTextField.setStringValue("Publishing failed, please try again later");
	}

	public void setStatus(PublishStatus status) {

		// Updates that arrive while paused are dropped whole, including the photo path, so the
		// first update after resuming still animates a changed photo.
		if(!publishThread.isPaused()) {

			if(!StringUtils.equals(status.getPhotoPath(), currentPhotoPath)) {

				currentPhotoPath = status.getPhotoPath();

				if(currentPhotoPath != null) {
					// The new image starts at startImageView's frame and slides into
					// activeImageView's frame. activeImageView then holds it, so on the next
					// change it becomes the one that slides out.
					currentImageView.setFrame(startImageView.frame());
					currentImageView.setImage(new NSImage(currentPhotoPath, true));

					if(activeImageView.image() != null) {
						// The previous image is copied into oldImageView, which slides toward
						// endImageView's frame while activeImageView is hidden.
						oldImageView.setFrame(activeImageView.frame());
						oldImageView.setImage(activeImageView.image());
						oldImageView.setHidden(false);
						activeImageView.setHidden(true);
						ViewFader.slide(currentImageView, activeImageView.frame(), oldImageView, endImageView.frame());
					}
					else {
						// No image is on screen yet, so only the new one slides in.
						ViewFader.slide(currentImageView, activeImageView.frame(), null, null);
					}
					activeImageView.setImage(currentImageView.image());
					activeImageView.setHidden(false);
					currentImageView.setHidden(true);
				}
				else if(activeImageView.image() != null) {
					// slide away!
					oldImageView.setFrame(activeImageView.frame());
					oldImageView.setImage(activeImageView.image());
					oldImageView.setHidden(false);
					activeImageView.setHidden(true);
					ViewFader.slide(null, null, oldImageView, endImageView.frame());
				}
			}

			statusImageView.setImage(status.getImage());
			statusTextField.setStringValue(status.getMessage());
			timeRemainingTextField.setStringValue(status.getTimeRemaining());
			publishProgress.setDoubleValue(status.getProgress());
		}
	}

	private class PublishThread extends WorkerThread {

		public PublishThread() {
			super("publ", PublishController.this, "publishFailed");
		}

		public void run() {
	    	try {
				// The thread is passed in so Publisher can poll isCancelled between steps.
				publisher.publish(this);
				if(isCancelled()) {
					Log.log("publish cancelled");
				}
				else {
					runLoop.publishFinished();
				}
	    	}

			catch(Exception e) {
				Log.error(e);
				callback(e);
			}
		}
    }
}
