package com.selrorex.storage.s3;

import com.selrorex.storage.Item;
import com.selrorex.util.Iso8601;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the items of an S3 ListBucketResult.
 */
public class BucketHandler extends DefaultHandler {
  private List items = new ArrayList();
  private Item item = null;
  private boolean truncated = false;
  private String lastKey = null;
  private StringBuffer text = new StringBuffer();

  /**
   * Returns one {@link Item} per Contents element.
   *
   * @return the items.
   */
  public List getItems() {
    return items;
  }

  /**
   * Returns whether IsTruncated was true, so more items follow.
   *
   * @return whether the listing is truncated.
   */
  public boolean isTruncated() {
    return truncated;
  }

  /**
   * Returns the last Key read.
   *
   * @return the last key, or null.
   */
  public String getLastKey() {
    return lastKey;
  }

  /**
   * Starts an item at each Contents element.
   */
  public void startElement(String uri, String localName, String qName, Attributes attributes) {
    text.setLength(0);
    if (name(localName, qName).equals("Contents")) {
      item = new Item();
    }
  }

  /**
   * Collects element text.
   */
  public void characters(char[] ch, int start, int length) {
    text.append(ch, start, length);
  }

  /**
   * Stores the text of the elements read.
   */
  public void endElement(String uri, String localName, String qName) {
    String name = name(localName, qName);
    String value = text.toString().trim();
    text.setLength(0);
    if (name.equals("IsTruncated")) {
      truncated = value.equals("true");
    } else if (item == null) {
      return;
    } else if (name.equals("Contents")) {
      items.add(item);
      item = null;
    } else if (name.equals("Key")) {
      item.setPath(value);
      lastKey = value;
    } else if (name.equals("ETag")) {
      item.setHash(value.replaceAll("\"", ""));
    } else if (name.equals("LastModified")) {
      try {
        item.setDate(Iso8601.parse(value));
      } catch (Exception e) {
        // leave the date unset
      }
    } else if (name.equals("Size")) {
      item.setSize(Long.parseLong(value));
    }
  }

  /**
   * Returns the element name without any prefix, from localName or else qName.
   */
  private static String name(String localName, String qName) {
    String name = (localName == null || localName.length() == 0) ? qName : localName;
    return name.substring(name.indexOf(':') + 1);
  }
}
