package com.selrorex.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents one HTTP connection and runs in its own thread (although
 * it doesn't start itself).  This is important because Selrorex uploads
 * and deletes data from S3 in parallel.
 */
public class HttpConnection extends Thread {
  private int attempts = 3;
  private volatile boolean completed = false;
  /**
   * code starts above every HTTP status, so run() always makes at least one attempt.
   */
  private int code = 600;

  private String method = null;
  private String url = null;
  private TempFile data = null;
  private volatile long size = 0L;

  private Map headers = new HashMap();

  /**
   * Creates an instance for a particular URL and HTTP method.
   *
   * @param method
   *          an HTTP method such as GET, PUT or DELETE.
   * @param url
   *          the URL to connect to.
   * @param data
   *          outgoing data, if any.
   */
  public HttpConnection(String method, String url, TempFile data) {
    // The thread is named after the lower-cased first three letters of the method, e.g. "del" for
    // DELETE. The method needs at least three characters.
    super(method.toLowerCase().substring(0, 3)); // name
    this.method = method;
    this.url = url;
    this.data = data;
  }

  /**
   * Sets the number of attempts at connecting.
   *
   * @param attempts
   *          the number of desired attempts
   */
  public void setAttempts(int attempts) {
    this.attempts = attempts;
  }

  /**
   * Sets the specified header.
   *
   * @param name
   *          the HTTP header to set.
   * @param value
   *          the value to set.
   */
  public void setHeader(String name, String value) {
    // Replaces any earlier value. Each header holds one value, and attempt() sends only the first.
    List values = new ArrayList ();
    values.add(value);
    headers.put(name, values);
  }

  /**
   * Returns copy of all headers for connection.
   * 
   * @return a copy of all headers.
   */
  public Map getHeaders() {
    // Shallow copy: the map is new, but the value lists are shared with this connection.
    return new HashMap (headers);
  }

  /**
   * Returns whether or not the connection has completed.
   *
   * @return whether connection has completed.
   */
  public boolean isCompleted() {
    return completed;
  }

  /**
   * Returns the size of the file being transferred.
   *
   * @return the number of bytes transferred in this connection.
   */
  public long getSize() {
    return size;
  }

  /**
   * Returns the status code associated with the HTTP connection. Example: 200 means "OK".
   *
   * @return the connection's status code.
   */
  public int getStatusCode() {
    return code;
  }

  /**
   * Runs the connection. The <b>completed</b> flag is set when the connection finishes, regardless of whether the
   * transfer succeeded or not.
   */
  public void run() {
    // Attempt the HTTP method
    for (int i = 0; i < attempts && code >= 300; ++i) {
      try {
        code = attempt(i);
      } catch (Exception ex) {
        Log.error(ex);
      }
    }

    // Log the results of the operation.
    Log.log(method + "  " + url + "  " + code + (code < 300 ? "  OK" : "  FAILED"));
    // Set whether or not any attempt succeeded. Callers polling isCompleted() depend on it to
    // leave their wait loops.
    completed = true;
  }

  /**
   * Attempts the HTTP method. This may have three results: error (exception), failure (code unequal OK), or success
   * (code is OK)
   *
   * @param number
   *          of attempt.
   * @return the HTTP status code, or 500 if the ETag does not match the uploaded data's digest.
   * @throws Exception
   */
  private int attempt(int number) throws Exception {
    // Retries wait two seconds before reconnecting.
    if (number > 0) {
      Log.log(code + ": retrying...");
      Utils.pause(2000);
    }

    // Open the HTTP connection
    HttpURLConnection conn = (HttpURLConnection)(new URL(url)).openConnection();
    conn.setRequestMethod(method);

    // Add request headers
    Iterator iter = headers.keySet().iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      List values = (List)headers.get(name);
      conn.setRequestProperty(name, (String)values.get(0));
    }

    // If present, upload the file
    if (data != null) {
      conn.setDoOutput(true);

      BufferedInputStream input = null;
      DigestOutputStream output = null;
      try {
        File file = data.createFile();
        // size is taken from the file created for this attempt.
        size = file.length();
        input = new BufferedInputStream(new FileInputStream(file));
        output = new DigestOutputStream(new BufferedOutputStream(conn.getOutputStream()));

        for (int b = input.read(); b != -1; b = input.read()) {
          output.write(b);
        }

      } finally {
        try {
          output.close();
        } catch (Exception ex) {
        }

        try {
          input.close();
        } catch (Exception ex) {
        }
        // The TempFile is disposed after every attempt, and a retry calls createFile() again.
        data.dispose();
      }

      // Verify the returned ETag against the digest of the uploaded data
      int code = conn.getResponseCode();
      // The quoted digest of the bytes written is compared with the ETag. A mismatch is reported
      // as 500 so run() tries again.
      String hash = "\"" + output.getDigest() + "\"";
      String etag = StringUtils.quote(conn.getHeaderField("ETag"));
      if (etag != null && !etag.equals(hash)) {
        Log.error("etag:" + etag + " != hash:" + hash, null);
        return 500;
      }

      return code;

    } else {
      // No file to upload, just get the response
      return conn.getResponseCode();
    }
  }
}
