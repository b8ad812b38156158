package com.selrorex.storage.s3;

/**
 * The S3 account details given at login.
 */
public class S3 {
  private static String id;
  private static String host;
  private static String bucket;

  /**
   * Sets the access key id.
   */
  public static void setId(String id) {
    S3.id = id;
  }

  /**
   * Sets the host name.
   */
  public static void setHost(String host) {
    S3.host = host;
  }

  /**
   * Sets the bucket name.
   */
  public static void setBucket(String bucket) {
    S3.bucket = bucket;
  }

  /**
   * Returns the access key id.
   */
  public static String id() {
    return id;
  }

  /**
   * Returns the bucket name.
   */
  public static String bucket() {
    return bucket;
  }

  /**
   * Returns the server URL, "http://" and the host.
   */
  public static String server() {
    return "http://" + host;
  }
}
