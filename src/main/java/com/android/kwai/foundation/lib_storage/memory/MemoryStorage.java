/*
 * Holds objects in one static in-memory map shared by the whole process. Writes and removals lock
 * the map, reads do not, and every operation is static, so the instance from getInstance adds
 * nothing beyond the class itself.
 */
package com.android.kwai.foundation.lib_storage.memory;

import java.util.HashMap;
import java.util.Map;

public final class MemoryStorage {
  private MemoryStorage() {
  }

  public static MemoryStorage getInstance() {
    return Holder.INSTANCE;
  }

  private static final Map<String, Object> store = new HashMap<>();

  public static void remove(String key) {
    synchronized(store) {
      store.remove(key);
    }
  }

  public static <T> void put(String key, T t) {
    synchronized(store) {
      remove(key);
      store.put(key, t);
    }
  }

  public static boolean contains(String key) {
    return store.containsKey(key);
  }

  public static <T> T get(String key) {
    return (T) store.get(key);
  }

  /**
   * Returns Default both when the key is absent and when it maps to null, e.g. put("k", null) then
   * getOrDefault("k", 5) gives 5.
   */
  public static <T> T getOrDefault(String key, T Default) {
    Object data = store.get(key);
    return data == null ? Default : (T) data;
  }

  static final class Holder {
    private static final MemoryStorage INSTANCE = new MemoryStorage();
  }
}
