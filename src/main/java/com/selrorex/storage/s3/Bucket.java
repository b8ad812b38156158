/*
 * Indexes items from listing batches both in one flat set and in per-key sets, and addContent may
 * run once per batch. getKeys and getItems(key) return fresh copies, while getItems() returns the
 * live flat set.
 */
package com.selrorex.storage.s3;

import com.selrorex.storage.Item;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A bucket of S3 content
 */
public class Bucket {
  private Set allItems = new HashSet ();
  private Map itemsByKey = new HashMap();

  public void addContent(BucketHandler handler) {
    for (Iterator iter = handler.getItems().iterator(); iter.hasNext();) {
      Item item = (Item)iter.next();
      String key = item.getKey();

      Set items = (Set)itemsByKey.get(key);
      if (items == null) {
        items = new HashSet();
        itemsByKey.put(key, items);
      }
      items.add(item);
      allItems.add(item);
    }
  }

  public Set getKeys() {
    return new HashSet (itemsByKey.keySet());
  }

  public Set getItems() {
    return allItems;
  }

  public Set getItems(String key) {
    Set items = (Set)itemsByKey.get(key);
    // An unknown key yields a new empty set, not null.
    return (items == null) ? new HashSet () : new HashSet (items);
  }
}
