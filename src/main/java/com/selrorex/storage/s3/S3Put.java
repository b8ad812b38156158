package com.selrorex.storage.s3;

import com.selrorex.cocoa.PublishStatus;
import com.selrorex.service.Controller;
import com.selrorex.util.HttpConnection;
import com.selrorex.util.TempFile;
import com.selrorex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Uploads a bunch of files to S3.
 */
public class S3Put {
  private PublishStatus status = null;
  private Map authConns = new HashMap();

  /**
   * Uploads each path-to-file pair in parallel and returns the summed sizes of all finished
   * connections. Failed ones are included. Returns 0 for an empty map. A non-empty connection map
   * means a run is in progress, so the call is refused.
   */
  public long upload(Map images, PublishStatus status) throws IOException {
    if (authConns.size() > 0) {
      throw new IllegalStateException("upload already in progress");
    }

    // Nothing to do if no images
    if (images.size() > 0) {
      this.status = status;
      // Connect ...
      for (Iterator paths = images.keySet().iterator(); paths.hasNext();) {
        String path = (String)paths.next();
        TempFile file = (TempFile)images.get(path);
        // HttpConnection disposes of the TempFile after each send attempt.
        connect(path, file);
      }

      // Authenticate ...
      authenticate();

      // Upload ...
      return upload();
    }
    return 0L;
  }

  private void connect(String path, TempFile file) {
    String resource = "/" + S3.bucket() + "/" + path;
    
    // Open the connection ...
    String url = S3.server() + resource;
    HttpConnection conn = new HttpConnection("PUT", url, file);
    
    // Add request headers ...
    conn.setHeader("x-amz-acl", "public-read");
    conn.setHeader("content-type", "image/jpeg");
    conn.setHeader("Date", S3Utils.makeHttpDate());
    
    // Cache auth string -> connection mapping
    String auth = S3Utils.makeCanonicalString("PUT", resource, conn.getHeaders());
    authConns.put(auth, conn);
  }

  private void authenticate() throws IOException {
    List auths = new ArrayList (authConns.keySet());
    Map authEncodes = Controller.encodeS3Auth("put", auths);

    // Set Authorization header ...
    for (Iterator iter = authEncodes.keySet().iterator(); iter.hasNext();) {
      String auth = (String)iter.next();
      String encode = (String)authEncodes.get(auth);
      HttpConnection conn = (HttpConnection)authConns.get(auth);

      String aws = "AWS " + S3.id() + ":" + encode;
      conn.setHeader("Authorization", aws);
    }
  }

  private long upload() {
    long size = 0;
    List conns = new ArrayList (authConns.values());

    // Start connections ...
    for (Iterator iter = conns.iterator(); iter.hasNext();) {
      HttpConnection conn = (HttpConnection)iter.next();
      conn.start();
    }

    // Loop until all done
    while (conns.size() > 0) {
      for (Iterator iter = conns.iterator(); iter.hasNext();) {
        HttpConnection conn = (HttpConnection)iter.next();

        // If finished, add file size to total.  Also remove connection
        // and notify delegate of completion
        if (conn.isCompleted()) {
          // A connection completes whether or not it succeeded, so failed transfers count toward
          // the total too.
          size += conn.getSize();
          status.actionCompleted();
          iter.remove();
        }
      }

      Utils.pause(100);
    }

    // The run is over, so the instance may upload again.
    authConns.clear();
    return size;
  }
}
