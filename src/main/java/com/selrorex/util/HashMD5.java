package com.selrorex.util;

import java.nio.charset.StandardCharsets;

/**
 * MD5 hashing.
 */
public class HashMD5 {
  /**
   * Returns the base64 MD5 of the string's UTF-8 bytes.
   *
   * @param s the string.
   * @return the base64 digest.
   */
  public static String digestB64(String s) {
    return Base64.encode(Utils.md5().digest(s.getBytes(StandardCharsets.UTF_8)));
  }
}
