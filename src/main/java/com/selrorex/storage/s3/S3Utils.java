package com.selrorex.storage.s3;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Helpers for S3 requests.
 */
public class S3Utils {
  /**
   * Returns the current time as an HTTP date.
   *
   * @return e.g. "Thu, 17 Dec 2026 10:00:00 GMT".
   */
  public static String makeHttpDate() {
    return makeHttpDate(System.currentTimeMillis());
  }

  /**
   * Returns a time as an HTTP (RFC 1123) date in GMT.
   *
   * @param time milliseconds since 1970.
   * @return e.g. "Thu, 17 Dec 2026 10:00:00 GMT".
   */
  public static String makeHttpDate(long time) {
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(new Date(time));
  }

  /**
   * Returns the string to sign for an S3 request (signature version 2): method, Content-MD5,
   * Content-Type, Date, the x-amz- headers sorted by lower-case name, then the resource without
   * its query string.
   *
   * @param method the HTTP method.
   * @param resource "/bucket/path", possibly with a query string.
   * @param headers header name to List of values, names in any case.
   * @return the canonical string.
   */
  public static String makeCanonicalString(String method, String resource, Map headers) {
    Map lower = new TreeMap();
    for (Iterator iter = headers.keySet().iterator(); iter.hasNext();) {
      String name = (String)iter.next();
      lower.put(name.toLowerCase(), ((List)headers.get(name)).get(0));
    }

    StringBuffer buf = new StringBuffer();
    buf.append(method).append("\n");
    buf.append(header(lower, "content-md5")).append("\n");
    buf.append(header(lower, "content-type")).append("\n");
    buf.append(header(lower, "date")).append("\n");
    for (Iterator iter = lower.keySet().iterator(); iter.hasNext();) {
      String name = (String)iter.next();
      if (name.startsWith("x-amz-")) {
        buf.append(name).append(":").append(lower.get(name)).append("\n");
      }
    }
    int query = resource.indexOf('?');
    buf.append(query < 0 ? resource : resource.substring(0, query));
    return buf.toString();
  }

  /**
   * Returns a new SAX reader.
   *
   * @return the reader.
   * @throws SAXException if none can be made.
   */
  public static XMLReader createXMLReader() throws SAXException {
    try {
      return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    } catch (ParserConfigurationException e) {
      throw new SAXException(e);
    }
  }

  /**
   * Returns a header's value, or "" when it is missing.
   */
  private static String header(Map lower, String name) {
    Object value = lower.get(name);
    return value == null ? "" : (String)value;
  }
}
