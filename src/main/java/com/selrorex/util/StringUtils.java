package com.selrorex.util;

import java.nio.charset.StandardCharsets;

/**
 * Null-safe string helpers.
 */
public class StringUtils {
  /**
   * Returns whether the string is non-null and not blank.
   *
   * @param s the string.
   * @return true if it has non-whitespace characters.
   */
  public static boolean hasContent(String s) {
    return s != null && s.trim().length() > 0;
  }

  /**
   * Returns whether the string is null or "".
   *
   * @param s the string.
   * @return true if null or empty.
   */
  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  /**
   * Returns the string, or "" for null.
   *
   * @param s the string.
   * @return s, never null.
   */
  public static String stringOrEmpty(String s) {
    return s == null ? "" : s;
  }

  /**
   * Compares two strings; two nulls are equal.
   *
   * @param a one string.
   * @param b the other string.
   * @return true if both are null or equal.
   */
  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Encodes the UTF-8 bytes of the string in base64.
   *
   * @param s the string.
   * @return its base64 form.
   */
  public static String toBase64(String s) {
    return Base64.encode(s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Adds the double quotes the value lacks at either end. Null stays null.
   *
   * @param s the value.
   * @return the quoted value, or null.
   */
  public static String quote(String s) {
    if (s == null) {
      return null;
    }
    return (s.startsWith("\"") ? "" : "\"") + s + (s.endsWith("\"") ? "" : "\"");
  }
}
