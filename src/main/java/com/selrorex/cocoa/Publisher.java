/*
 * Works out, then carries out, a sync of the library's enabled albums and photos to two targets.
 * Storage holds photo files by key, and SelrorexService holds theme, album and photo records
 * compared by digest. prepare must run before publish: it builds enabledAlbums and enabledPhotos
 * from the source tree, fills the insert, update, save and delete sets, and adds to PublishStatus
 * one action per expected step. publish then performs these in order: user update, themes, albums
 * and photos depth-first, then remote and storage cleanup. Between steps it polls the WorkerThread
 * for cancellation.
 */
package com.selrorex.cocoa;

import com.selrorex.iphoto.CustomTheme;
import com.selrorex.iphoto.Library;
import com.selrorex.iphoto.Photo;
import com.selrorex.iphoto.Source;
import com.selrorex.iphoto.Themes;
import com.selrorex.service.SelrorexService;
import com.selrorex.service.UserLogin;
import com.selrorex.storage.Storage;
import com.selrorex.util.Log;
import com.selrorex.util.WorkerThread;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Compares the library with what Storage and SelrorexService hold. prepare fills the work sets and
 * the action total, and publish drains them.
 */
public class Publisher {

	/**
	 * Trial accounts may enable at most this many photos; spaceIsLeft enforces the cap during
	 * prepareData.
	 */
	public static final int TRIAL_PHOTO_LIMIT = 50;

	private Library library;
	private RunLoop runLoop;
	private UserLogin login;
	private PublishStatus status;
	private Storage storage;
	private SelrorexService selrorex;

	/**
	 * Both maps are keyed by getKey, so a photo found in several albums takes a single trial slot.
	 */
	private Map enabledAlbums = new HashMap();
	private Map enabledPhotos = new HashMap();

	/**
	 * Public so PublishController can report the upload and delete counts.
	 */
	public Set photoKeysToSave = new HashSet();
	public Set photoKeysToRemove = new HashSet();

	/**
	 * updateUser is decided by the service and acted on at the start of publish. updateUserPost is
	 * set when storage has work and triggers quickUpdateUser at the end.
	 */
	private boolean updateUser = false;
	private boolean updateUserPost = false;

	private Set themesToInsert = new HashSet();
	private Set themesToUpdate = new HashSet();
	private Set enabledThemeKeys = new HashSet();
	private Collection themeIdsToDelete = null;

	private Set albumsToInsert = new HashSet();
	private Set albumsToUpdate = new HashSet();
	private Set enabledAlbumKeys = new HashSet();
	private Collection albumIdsToDelete = null;

	private Set photosToInsert = new HashSet();
	private Set photosToUpdate = new HashSet();
	private Set enabledPhotoKeys = new HashSet();
	private Collection photoIdsToDelete = null;

	public Publisher(Library library, RunLoop runLoop) {
		this.library = library;
		this.runLoop = runLoop;
		this.status = new PublishStatus(runLoop);
	}

	public void prepare(UserLogin login) throws Exception {

		this.login = login;
		this.storage = new Storage();
		this.selrorex = new SelrorexService();

		// prepare data
		prepareData();

		// prepare storage
		prepareStorage();

		// prepare selrorex
		prepareSelrorex();

		// One extra action for the opening step of publish, which completes it whether or not the
		// user is updated. Example: 2 theme inserts and 3 remote deletes give a total of 1 + 2 +
		// 3, plus whatever Storage counted.
		status.addAction();
	}

	public void publish(WorkerThread thread) throws Exception {

		if(!thread.isCancelled()) {

			status.setPublishing();
			status.actionCompleted();

			if(updateUser) {
				selrorex.updateUser();
			}
		}

		// --- themes -----------------------------------------------------------

		Iterator iter = themesToInsert.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			CustomTheme t = (CustomTheme) iter.next();
			selrorex.create(t);
			// Sent items are removed, so if publish runs again on this Publisher these sets hold
			// only outstanding work.
			iter.remove();
			status.actionCompleted();
		}

		iter = themesToUpdate.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			CustomTheme t = (CustomTheme) iter.next();
			selrorex.update(t);
			iter.remove();
			status.actionCompleted();
		}

		// Only top-level sources are walked here; sync recurses into child albums.
		iter = library.sources.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			Source album = (Source) iter.next();
			sync(album, thread);
		}

		if(!thread.isCancelled()) {
			// The delete collections are null until prepareSelrorex has run, so prepare must come
			// first.
			if(!themeIdsToDelete.isEmpty() ||
					!albumIdsToDelete.isEmpty() ||
					!photoIdsToDelete.isEmpty() ||
					!photoKeysToRemove.isEmpty()) {

				status.setCleaning();
				cleanSelrorex(thread);
				// Remote records are deleted before stored files.
				cleanStorage(thread);
			}
		}

		if(!thread.isCancelled() && updateUserPost) {
			SelrorexService.quickUpdateUser();
		}

		if(!thread.isCancelled()) {
			status.setFinished();
		}
	}

	private boolean spaceIsLeft() {
		// Always true for non-trial logins. For a trial with 49 photos enabled it is true, and
		// after the 50th it is false, so later albums and photos are skipped.
		return !login.isTrial() || enabledPhotos.size() < TRIAL_PHOTO_LIMIT;
	}

	private void prepareData() {
		Iterator iter = library.sources.iterator();
		while(iter.hasNext()) {
			Source album = (Source) iter.next();
			prepareAlbum(album);
		}
	}

	private void prepareAlbum(Source album) {
		Log.log("preparing: "+ album.getName());
		// A disabled album, or a full trial, skips the album and its whole subtree. Child albums
		// are visited before this album's own photos, so trial slots fill depth-first.
		if(album.isEnabled() && spaceIsLeft()) {
			enabledAlbums.put(album.getKey(), album);

			Iterator iter = album.albums.iterator();
			while(iter.hasNext()) {
				Source childAlbum = (Source) iter.next();
				prepareAlbum(childAlbum);
			}

			iter = album.photos.iterator();
			while(iter.hasNext()) {
				Photo photo = (Photo) iter.next();
				if(photo.isEnabled(album)) {
					if(spaceIsLeft()) {
						// A photo without loaded details is not enabled, so its stored copy, if
						// any, falls into photoKeysToRemove.
						if(photo.detailsLoaded()) {
							enabledPhotos.put(photo.getKey(), photo);
						}
					}
				}
			}
		}
	}

	private void prepareStorage() {

		// Set difference: stored keys that are not among enabled photos. Example: storage {a, b,
		// c} with enabled {b, d} leaves {a, c} to remove.
		photoKeysToRemove.addAll(storage.getKeys());
		photoKeysToRemove.removeAll(enabledPhotos.keySet());

		Iterator iter = enabledPhotos.keySet().iterator();
		while(iter.hasNext()) {

			String key = (String) iter.next();
			Photo photo = (Photo) enabledPhotos.get(key);

			// A count of zero means storage needs nothing for this photo, so it is neither queued
			// nor counted.
			int actions = storage.saveActionCount(photo);
			if(actions > 0) {
				if(photoKeysToSave.add(key)) {
					status.addActions(actions);
					updateUserPost = true;
				}
			}
		}

		iter = photoKeysToRemove.iterator();
		while(iter.hasNext()) {

			String key = (String) iter.next();

			// Keys whose count is zero stay in the set and in getDeleteCount, but add nothing to
			// the total.
			int actions = storage.removeActionCount(key);
			if(actions > 0) {
				status.addActions(actions);
				updateUserPost = true;
			}
		}

		Log.log("photos to upload: "+ photoKeysToSave.size());
		Log.log("photos to remove: "+ photoKeysToRemove.size());
	}

	private void prepareSelrorex() {

		updateUser = selrorex.shouldUpdateUser();

		Log.log("Getting data from selrorex");

		// --- build sets from local data -----------------------------------------------------------

		// themes
		Iterator iter = Themes.getCustomThemes().iterator();
		while(iter.hasNext()) {

			CustomTheme t = (CustomTheme) iter.next();
			// A null remote digest means the service lacks the item, so it is inserted. A
			// case-insensitive mismatch means an update, and a match needs nothing. Every local
			// key is recorded either way, so it is not deleted in cleanup.
			String remoteDigest = selrorex.themes.getDigest(t.getKey());

			if(remoteDigest == null) {
				themesToInsert.add(t);
				status.addAction();
			}
			else if(!remoteDigest.equalsIgnoreCase(t.digest())) {
				themesToUpdate.add(t);
				status.addAction();
			}
			enabledThemeKeys.add(t.getKey());
		}

		// albums
		iter = library.sourcesByKey.values().iterator();
		// The flat sourcesByKey map covers nested albums too; only albums accepted by prepareData
		// count.
		while(iter.hasNext()) {

			Source a = (Source) iter.next();
			String albumKey = a.getKey();

			if(enabledAlbums.keySet().contains(albumKey)) {

				String remoteDigest = selrorex.albums.getDigest(albumKey);
				if(remoteDigest == null) {
					albumsToInsert.add(a);
					status.addAction();
				}
				else if(!remoteDigest.equalsIgnoreCase(a.digest())) {
					albumsToUpdate.add(a);
					status.addAction();
				}
				enabledAlbumKeys.add(albumKey);
			}

			// photos
			if(enabledAlbums.keySet().contains(albumKey)) {

				Iterator iter2 = a.photos.iterator();
				while(iter2.hasNext()) {
	
					Photo p = (Photo) iter2.next();
					String photoKey = p.getKey();
	
					// Checking enabledPhotos excludes photos past the trial cap or without loaded
					// details.
					if(enabledPhotos.keySet().contains(photoKey)) {
	
						String remoteDigest = selrorex.photos.getDigest(photoKey);
						if(remoteDigest == null) {
							photosToInsert.add(p);
							status.addAction();
						}
						else if(!remoteDigest.equalsIgnoreCase(p.digest())) {
							photosToUpdate.add(p);
							status.addAction();
						}
						enabledPhotoKeys.add(p.getKey());
					}
				}
			}
		}

		// while we're at it, go ahead and prepare cleaning data
		themeIdsToDelete = selrorex.themes.getUnmatchedIds(enabledThemeKeys);
		albumIdsToDelete = selrorex.albums.getUnmatchedIds(enabledAlbumKeys);
		photoIdsToDelete = selrorex.photos.getUnmatchedIds(enabledPhotoKeys);

		status.addActions(themeIdsToDelete.size());
		status.addActions(albumIdsToDelete.size());
		status.addActions(photoIdsToDelete.size());

		// --- logging -----------------------------------------------------------

		Log.log("themes to insert: "+ themesToInsert.size());
		Log.log("themes to update: "+ themesToUpdate.size());
		Log.log("themes to delete: "+ themeIdsToDelete.size());
		Log.log("albums to insert: "+ albumsToInsert.size());
		Log.log("albums to update: "+ albumsToUpdate.size());
		Log.log("albums to delete: "+ albumIdsToDelete.size());
		Log.log("photos to insert: "+ photosToInsert.size());
		Log.log("photos to update: "+ photosToUpdate.size());
		Log.log("photos to delete: "+ photoIdsToDelete.size());
		Log.log("user will update: "+ updateUser);
		Log.log("user will update: "+ updateUserPost);
	}

	private void sync(Source album, WorkerThread thread) throws Exception {

		// disabled albums are skipped together with their children

		if(album.isEnabled()) {

			// The album is set on status before any of its photos so progress shows both.
			status.setAlbum(album);
			Iterator iter2 = album.photos.iterator();
			while(iter2.hasNext() && !thread.isCancelled()) {
				Photo photo = (Photo) iter2.next();
				if(photo.isEnabled(album)) {
					// The file is saved before the remote record is written. storage.save receives
					// status, and no actionCompleted is called here for the counted save actions.
					if(photoKeysToSave.contains(photo.getKey())) {
						status.setPhoto(photo);
						Log.log("uploading photo "+ photo.getKey() +"...  ");
						storage.save(photo, status);
						// Removing the key means a photo shown in two albums is uploaded only
						// once.
						photoKeysToSave.remove(photo.getKey());
					}
					if(photosToInsert.contains(photo)) {
						selrorex.create(photo);
						photosToInsert.remove(photo);
						status.actionCompleted();
					}
					else if(photosToUpdate.contains(photo)) {
						selrorex.update(photo);
						photosToUpdate.remove(photo);
						status.actionCompleted();
					}
				}
			}

			// An album's record is written after its photos and before its sub-albums.
			if(albumsToInsert.contains(album) && !thread.isCancelled()) {
				selrorex.create(album);
				albumsToInsert.remove(album);
				status.actionCompleted();
			}
			else if(albumsToUpdate.contains(album) && !thread.isCancelled()) {
				selrorex.update(album);
				albumsToUpdate.remove(album);
				status.actionCompleted();
			}

			iter2 = album.albums.iterator();
			while(iter2.hasNext() && !thread.isCancelled()) {
				Source subAlbum = (Source) iter2.next();
				sync(subAlbum, thread);
			}
		}
	}

	private void cleanSelrorex(WorkerThread thread) throws Exception {

		// delete remote themes not found in the sync set
		Log.log("Cleaning selrorex themes");
		Iterator iter = themeIdsToDelete.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			String key = (String) iter.next();
			// Each remote delete completes one of the actions counted in prepareSelrorex.
			selrorex.themes.remove(key);
			status.actionCompleted();
		}

		// delete remote albums not found in the sync set
		Log.log("Cleaning selrorex albums");
		iter = albumIdsToDelete.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			String key = (String) iter.next();
			selrorex.albums.remove(key);
			status.actionCompleted();
		}

		// delete remote photos not found in the sync set
		Log.log("Cleaning selrorex photos");
		iter = photoIdsToDelete.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			String key = (String) iter.next();
			selrorex.photos.remove(key);
			status.actionCompleted();
		}
	}

	private void cleanStorage(WorkerThread thread) throws Exception {
		Log.logln("Cleaning storage");
		Iterator iter = photoKeysToRemove.iterator();
		while(iter.hasNext() && !thread.isCancelled()) {
			String key = (String) iter.next();
			// As with save, status is handed to storage.remove and no actionCompleted is called
			// here.
			storage.remove(key, status);
		}
	}
}
