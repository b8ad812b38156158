package com.selrorex.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each key to a list of values, keeping the keys in insertion order.
 */
public class MultiMap {
  private Map map = new LinkedHashMap();

  /**
   * Adds a value under a key.
   *
   * @param key the key.
   * @param value the value.
   */
  public void add(Object key, Object value) {
    get(key).add(value);
  }

  /**
   * Adds all values under a key.
   *
   * @param key the key.
   * @param values the values.
   */
  public void addAll(Object key, Collection values) {
    get(key).addAll(values);
  }

  /**
   * Returns the live list for a key, creating and registering it on first use.
   *
   * @param key the key.
   * @return the key's list.
   */
  public List get(Object key) {
    List list = (List)map.get(key);
    if (list == null) {
      list = new ArrayList();
      map.put(key, list);
    }
    return list;
  }

  /**
   * Returns the keys in insertion order.
   *
   * @return a new list of the keys.
   */
  public List keys() {
    return new ArrayList(map.keySet());
  }

  /**
   * Returns all values, key by key.
   *
   * @return a new list of the values.
   */
  public List values() {
    List values = new ArrayList();
    for (Iterator iter = map.values().iterator(); iter.hasNext();) {
      values.addAll((List)iter.next());
    }
    return values;
  }
}
