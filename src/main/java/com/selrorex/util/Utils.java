package com.selrorex.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HexFormat;

/**
 * Miscellaneous static helpers.
 */
public class Utils {
  /**
   * Milliseconds from 1970-01-01 to 2001-01-01T00:00:00Z, the origin of iPhoto's timer intervals.
   */
  private static final long REFERENCE_DATE = 978307200000L;

  /**
   * Sleeps for a while, ignoring interruption.
   *
   * @param ms the milliseconds to sleep.
   */
  public static void pause(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  /**
   * Returns the object's string form, or "" for null.
   *
   * @param o the object.
   * @return its string form, never null.
   */
  public static String nonNull(Object o) {
    return o == null ? "" : o.toString();
  }

  /**
   * Returns the object's string form. Null stays null.
   *
   * @param o the object.
   * @return its string form, or null.
   */
  public static String toString(Object o) {
    return o == null ? null : o.toString();
  }

  /**
   * Returns whether the value equals one of the options.
   *
   * @param value the value, may be null.
   * @param options the strings to compare with.
   * @return true on a match.
   */
  public static boolean hasMatch(String value, String... options) {
    for (int i = 0; i < options.length; i++) {
      if (options[i].equals(value)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Calls a public method without arguments by name.
   *
   * @param target the object to call.
   * @param method the method name.
   * @throws Exception if the call fails.
   */
  public static void invoke(Object target, String method) throws Exception {
    target.getClass().getMethod(method, new Class[0]).invoke(target, new Object[0]);
  }

  /**
   * Returns the lower-case hex MD5 of the string's UTF-8 bytes.
   *
   * @param s the string.
   * @return the hex digest.
   */
  public static String digestString(String s) {
    return HexFormat.of().formatHex(md5().digest(s.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Returns the lower-case hex MD5 of the image encoded as a JPEG, as TempFile writes it.
   *
   * @param image the image.
   * @return the hex digest.
   * @throws IOException if encoding fails.
   */
  public static String digestImage(BufferedImage image) throws IOException {
    return HexFormat.of().formatHex(md5().digest(TempFile.encode(image)));
  }

  /**
   * Converts seconds since 2001-01-01T00:00:00Z (iPhoto's DateAsTimerInterval) to a date.
   *
   * @param interval a Number of seconds, or null.
   * @return the date, or null.
   */
  public static Date timerIntervalToDate(Object interval) {
    if (interval == null) {
      return null;
    }
    return new Date(REFERENCE_DATE + Math.round(((Number)interval).doubleValue() * 1000));
  }

  /**
   * Returns a new MD5 digest.
   */
  static MessageDigest md5() {
    try {
      return MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
