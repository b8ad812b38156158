/*
 * An S3-backed StorageService that lists the user's bucket content once, when constructed, and
 * answers key and item queries from that snapshot; each put or delete uses a fresh S3Put or
 * S3Delete.
 */
package com.selrorex.storage.s3;

import com.selrorex.cocoa.PublishStatus;
import com.selrorex.storage.StorageService;
import com.selrorex.util.Log;
import com.selrorex.util.Prefs;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class S3Service extends StorageService {
  private String user = Prefs.instance().username();
  /**
   * Field initialisers run before the constructor body, so the listing is loaded before it is
   * logged, and a failed read throws from construction.
   */
  private Bucket bucket = S3Get.getBucket(user);

  public S3Service() throws Exception {
    // Report how many photo keys were read from the bucket
    Log.log("read " + bucket.getKeys().size() + " photo keys");
  }

  public Set getKeys() {
    return bucket.getKeys();
  }

  public Set getItems() {
    return bucket.getItems();
  }
  
  public Set getItems(String key) {
    return bucket.getItems(key);
  }

  public long put(Map pathFiles, PublishStatus status) throws Exception {
    return new S3Put().upload(pathFiles, status);
  }

  public void delete(List paths, PublishStatus status) throws Exception {
    new S3Delete().delete(paths, status);
  }
}
