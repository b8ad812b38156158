package com.selrorex.storage;

import com.selrorex.cocoa.PublishStatus;
import com.selrorex.storage.s3.S3Service;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An online store of image items, grouped by photo key.
 */
public abstract class StorageService
	{
	
	/**
	 * Returns a new service; each call reads the store again.
	 */
	public static StorageService getInstance ()
		throws Exception
		{
		return new S3Service();
		}
	
	/**
	 * Returns the photo keys that have items.
	 */
	public abstract Set getKeys ();
	
	/**
	 * Returns every {@link Item}.
	 */
	public abstract Set getItems ();
	
	/**
	 * Returns the items of one photo key.
	 */
	public abstract Set getItems (String key);
	
	/**
	 * Uploads each path's TempFile and returns the bytes sent.
	 */
	public abstract long put (Map pathFiles, PublishStatus status)
		throws Exception;
	
	/**
	 * Deletes the items at the paths.
	 */
	public abstract void delete (List paths, PublishStatus status)
		throws Exception;
	
	}
