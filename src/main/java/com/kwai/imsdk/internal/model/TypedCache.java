/*
 * Keeps two maps from an integer type to lists, one of T and one of S, plus key and tag strings
 * set at construction. Secondary lists can be stored and read under any type. getPrimaryItems
 * reads only type 3 of the public primary map, which callers fill directly.
 */
package com.kwai.imsdk.internal.model;

import java.util.HashMap;
import java.util.List;

public final class TypedCache<T, S> {

  public final HashMap<Integer, List<T>> primaryItems;
  private final HashMap<Integer, List<S>> secondaryItems;

  public String tag;

  @SuppressWarnings("SameParameterValue")
  public void putSecondaryItems(int type, List<S> items) {
    this.secondaryItems.put(type, items);
  }

  public List<S> getSecondaryItems(int type) {
    return this.secondaryItems.get(type);
  }

  public List<T> getPrimaryItems() {
    // Returns null when no list is stored under 3.
    return this.primaryItems.get(3);
  }

  public String key;

  public TypedCache(String key, String tag) {
    this.key = key;
    this.tag = tag;

    this.secondaryItems = new HashMap<>();
    this.primaryItems = new HashMap<>();
  }
}
