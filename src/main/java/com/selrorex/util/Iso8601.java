package com.selrorex.util;

import java.time.OffsetDateTime;
import java.util.Date;

/**
 * Parses ISO 8601 dates.
 */
public class Iso8601 {
  /**
   * Parses a date with an offset, such as "2004-05-06T07:08:09Z" or "2004-05-06T07:08:09.5+02:00".
   *
   * @param text the date text.
   * @return the date.
   * @throws java.time.format.DateTimeParseException on bad input, NullPointerException on null.
   */
  public static Date parse(String text) {
    return Date.from(OffsetDateTime.parse(text).toInstant());
  }
}
