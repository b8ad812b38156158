package com.selrorex.util;

/**
 * Base64 encoding.
 */
public class Base64 {
  /**
   * Encodes bytes in base64.
   *
   * @param bytes the data.
   * @return the base64 text.
   */
  public static String encode(byte[] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }
}
