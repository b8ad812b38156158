package com.selrorex.cocoa;

import com.apple.cocoa.application.NSImage;
import com.apple.cocoa.foundation.NSDictionary;
import com.apple.cocoa.foundation.NSMutableDictionary;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;

/**
 * The state of a publish. On the worker it counts the actions to do and done; from setPublishing
 * on, each change is sent to the main thread as an NSDictionary through
 * {@link RunLoop#setPublishStatus}. On the main thread it is made from that dictionary and
 * answers what the publish window shows.
 */
public class PublishStatus {

	private RunLoop runLoop;
	private boolean publishing = false;
	private long start;
	private int total = 0;
	private int completed = 0;
	private String message = "";
	private String image = "53_16";
	private String photoPath;

	private NSDictionary status;

	/**
	 * Creates the worker's status.
	 * 
	 * @param runLoop the run loop the changes are sent through
	 */
	public PublishStatus(RunLoop runLoop) {
		this.runLoop = runLoop;
	}

	/**
	 * Creates the main thread's view of a status that was sent.
	 * 
	 * @param status the status information
	 */
	public PublishStatus(NSDictionary status) {
		this.status = status;
	}

	/**
	 * Adds one action to do.
	 */
	public void addAction() {
		addActions(1);
	}

	/**
	 * Adds actions to do.
	 */
	public void addActions(int count) {
		total += count;
		send();
	}

	/**
	 * Counts one action done.
	 */
	public void actionCompleted() {
		completed++;
		send();
	}

	/**
	 * Starts the publish: from now on each change is sent.
	 */
	public void setPublishing() {
		publishing = true;
		start = System.currentTimeMillis();
		message = "Publishing...";
		send();
	}

	/**
	 * Notes that what is no longer enabled is being removed.
	 */
	public void setCleaning() {
		message = "Cleaning up...";
		photoPath = null;
		send();
	}

	/**
	 * Notes the end of the publish.
	 */
	public void setFinished() {
		message = "Publishing finished";
		image = "10_16";
		photoPath = null;
		send();
	}

	/**
	 * Notes the album being published.
	 */
	public void setAlbum(Source album) {
		message = "Publishing " + album.getName() + "...";
		send();
	}

	/**
	 * Notes the photo being published.
	 */
	public void setPhoto(Photo photo) {
		photoPath = photo.getThumbFile();
		send();
	}

	/**
	 * Sends the status to the main thread once publishing has started.
	 */
	private void send() {
		if(publishing) {
			NSMutableDictionary dict = new NSMutableDictionary();
			dict.setObjectForKey(message, "message");
			dict.setObjectForKey(image, "image");
			if(photoPath != null) {
				dict.setObjectForKey(photoPath, "photoPath");
			}
			dict.setObjectForKey(new Integer(total), "total");
			dict.setObjectForKey(new Integer(completed), "completed");
			dict.setObjectForKey(new Long(System.currentTimeMillis() - start), "elapsed");
			runLoop.setPublishStatus(dict);
		}
	}

	/**
	 * Returns the thumbnail of the photo being published.
	 * 
	 * @return the path, or null
	 */
	public String getPhotoPath() {
		return (String) status.objectForKey("photoPath");
	}

	/**
	 * Returns the status image.
	 */
	public NSImage getImage() {
		return NSImage.imageNamed((String) status.objectForKey("image"));
	}

	/**
	 * Returns the status message.
	 */
	public String getMessage() {
		return (String) status.objectForKey("message");
	}

	/**
	 * Returns the time left, from the time taken so far and the share of actions done.
	 * 
	 * @return e.g. "About 3 minutes remaining", or "" before the first action is done or at the end
	 */
	public String getTimeRemaining() {
		int done = count("completed");
		int left = count("total") - done;
		if(done == 0 || left <= 0) {
			return "";
		}
		long seconds = ((Long) status.objectForKey("elapsed")).longValue() * left / done / 1000;
		return seconds >= 60 ? "About " + (seconds + 30) / 60 + " minutes remaining" : seconds + " seconds remaining";
	}

	/**
	 * Returns the share of actions done.
	 * 
	 * @return 0 to 100
	 */
	public double getProgress() {
		int total = count("total");
		return total == 0 ? 0 : 100.0 * count("completed") / total;
	}

	/**
	 * Returns a count of the status.
	 */
	private int count(String key) {
		return ((Integer) status.objectForKey(key)).intValue();
	}
}
