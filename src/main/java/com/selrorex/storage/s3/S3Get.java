/*
 * Lists everything under the user's prefix in the configured S3 bucket and merges each returned
 * page into one Bucket. getBucket loops while a page reports truncation, passing that page's last
 * key as the marker. read retries each request, and readBucket signs the GET and parses the XML
 * listing into a BucketHandler.
 */
package com.selrorex.storage.s3;

import com.selrorex.service.Controller;
import com.selrorex.util.Log;
import com.selrorex.util.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads an Amazon S3 {@link Bucket}.
 */
public class S3Get {
  public static Bucket getBucket(String user) {
    // get the first batch
    Bucket bucket = new Bucket();
    // The first request has no marker, so listing starts at the beginning of the prefix.
    BucketHandler handler = read(user, null, 0);
    bucket.addContent(handler);
    
    // keep going while we have "is truncated" responses
    while (handler.isTruncated()) {
      // S3 returns keys after the marker, so each page continues where the previous one ended.
      String marker = handler.getLastKey();
      Log.log("truncated content, marker=" + marker);
      handler = read(user, marker, 0);
      bucket.addContent(handler);
    }
    
    return bucket;
  }

  private static BucketHandler read(String user, String marker, int attempt) {
    try {
      return readBucket(user, S3.bucket(), marker);
    } catch (Exception e) {
      // Attempts 0 through 3 give four tries, one second apart; after the fourth failure the last
      // error is wrapped and thrown.
      if (attempt < 3) {
        Log.log(e.getMessage() + ": retrying... ");
        Utils.pause(1000);
        return read(user, marker, attempt + 1);
      } else {
        throw new RuntimeException("error reading bucket" + e.getMessage(), e);
      }
    }
  }

  private static BucketHandler readBucket(String user, String name, String marker) throws IOException {
    // Open the connection ... 
    String resource = "/" + name + "?prefix=" + user + "/";
    // Encoding keeps a key with reserved characters as one query value.
    if (marker != null) {
      resource += "&marker=" + URLEncoder.encode(marker, "UTF-8");
    }
    Log.log("reading bucket " + resource);

    URL url = new URL(S3.server() + resource);
    HttpURLConnection conn = (HttpURLConnection)url.openConnection();

    // Construct and add Date header ...
    String date = S3Utils.makeHttpDate();
    conn.setRequestProperty("Date", date);

    // Add Content-Type header ...
    String ctype = "application/x-www-form-urlencoded";
    conn.setRequestProperty("Content-Type", ctype);
    
    // Construct and add Authorization header ...
    String auth = S3Utils.makeCanonicalString("GET", resource, conn.getRequestProperties());
    // The canonical string is built from the Date and Content-Type headers set above, so they must
    // be set before signing.
    String encodedAuth = Controller.encodeS3Auth(auth);
    String authorization = "AWS " + S3.id() + ":" + encodedAuth;
    
    // Add Authorization header ...
    conn.setRequestProperty("Authorization", authorization);
    
    // See whether there was an error ...
    int code = conn.getResponseCode();
    // A code below 300 counts as success; otherwise the IOException lets read retry.
    if (code < 300) {
      try {
        // success -- parse out our pix
        BucketHandler handler = new BucketHandler();
        XMLReader xr = S3Utils.createXMLReader();
        xr.setContentHandler(handler);
        xr.setErrorHandler(handler);
        xr.parse(new InputSource(conn.getInputStream()));
        return handler;
        
      } catch (SAXException se) {
        // read also catches this RuntimeException and retries.
        throw new RuntimeException("Unexpected error parsing ListBucket xml", se);
      } finally {
        conn.disconnect();
      }
    } else {
      // failure!
      conn.disconnect();
      throw new IOException("HTTP error: " + code);
    }
  }
}
