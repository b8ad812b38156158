package com.selrorex.storage.s3;

import com.selrorex.cocoa.PublishStatus;
import com.selrorex.service.Controller;
import com.selrorex.util.HttpConnection;
import com.selrorex.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Deletes a bunch of files from S3.
 */
public class S3Delete {
  private PublishStatus status = null;
  private Map authConns = new HashMap();

  /**
   * Sends one DELETE per path in parallel and blocks until every connection has finished, whether
   * it succeeded or failed. A non-empty connection map means a run is in progress, so the call is
   * refused. An empty list does nothing.
   */
  public void delete(List paths, PublishStatus status) throws IOException {
    if (authConns.size() > 0) {
      throw new IllegalStateException("delete already in progress");
    }

    // Nothing to do if no paths
    if (paths.size() > 0) {
      this.status = status;
      // Connect ...
      for (Iterator iter = paths.iterator(); iter.hasNext();) {
        String path = (String)iter.next();
        connect(path);
      }

      // Authenticate ...
      authenticate();

      // Delete ...
      delete();
    }
  }

  private void connect(String path) {
    String resource = "/" + S3.bucket() + "/" + path;
    
    // Open the connection ...
    String url = S3.server() + resource;
    HttpConnection conn = new HttpConnection("DELETE", url, null);
    
    // Add request headers ...
    conn.setHeader("x-amz-acl", "public-read");
    conn.setHeader("content-type", "image/jpeg");
    conn.setHeader("Date", S3Utils.makeHttpDate());
    
    // Cache auth string -> connection mapping
    String auth = S3Utils.makeCanonicalString("DELETE", resource, conn.getHeaders());
    // The canonical string is the key that matches each returned signature back to its connection.
    authConns.put(auth, conn);
  }

  private void authenticate() throws IOException {
    List auths = new ArrayList (authConns.keySet());
    // All canonical strings are signed in one call. The result maps each string to its encoded
    // signature.
    Map authEncodes = Controller.encodeS3Auth("delete", auths);

    // Set Authorization header ...
    for (Iterator iter = authEncodes.keySet().iterator(); iter.hasNext();) {
      String auth = (String)iter.next();
      String encode = (String)authEncodes.get(auth);
      HttpConnection conn = (HttpConnection)authConns.get(auth);

      String aws = "AWS " + S3.id() + ":" + encode;
      conn.setHeader("Authorization", aws);
    }
  }

  private void delete() {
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

        // If finished, remove connection and notify delegate of completion
        if (conn.isCompleted()) {
          status.actionCompleted();
          iter.remove();
        }
      }

      // Polls every 100 ms. Completion is reported once per finished connection, whatever its
      // status code.
      Utils.pause(100);
    }

    // The run is over, so the instance may delete again.
    authConns.clear();
  }
}
