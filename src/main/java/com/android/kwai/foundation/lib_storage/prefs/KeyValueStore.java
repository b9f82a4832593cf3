package com.android.kwai.foundation.lib_storage.prefs;

/**
 * KeyValue 存储工具
 */
public interface KeyValueStore {
  /**
   * put string type data to the prefs.
   * @param key
   * @param value
   */
  void putString2(String key, String value);
  /**
   * put integer type data to the prefs.
   * @param key
   * @param value
   */
  void putInt2(String key, int value);
  /**
   * put boolean type data to the prefs.
   * @param key
   * @param value
   */
  void putBoolean2(String key, boolean value);
  /**
   * put long type data to the prefs.
   * @param key
   * @param value
   */
  void putLong2(String key, long value);

  /**
   * is this has the key value pair in this prefs.
   * @param key
   * @return
   */
  boolean contains(String key);

  /**
   * 获取 String
   * @param key
   * @param Default if not found, return this.
   * @return
   */
  String getStringOrDefault(String key, String Default);

  /**
   * 获取int
   * * if not found, return this.
   *
   * @param key
   * @param Default
   * @return
   */
  int getIntOrDefault(String key, int Default);

  /**
   * 获取boolean
   * * if not found, return this.
   *
   * @param key
   * @param Default
   * @return
   */
  boolean getBooleanOrDefault(String key, boolean Default);

  /**
   * 获取 long
   * * if not found, return this.
   *
   * @param key
   * @param Default
   * @return
   */
  long getLongOrDefault(String key, long Default);

  /**
   * 获取 String 数据
   *
   * @param key
   * @return
   */
  String getString(String key);

  /**
   * 获取 int 数据
   *
   * @param key
   * @return
   */
  int getInt(String key);

  /**
   * 获取 boolean 数据
   *
   * @param key
   * @return
   */
  boolean getBoolean(String key);

  /**
   * 获取 long 数据
   *
   * @param key
   * @return
   */
  long getLong(String key);

  /**
   * remove this data from the prefs.
   * @param key
   */
  void remove2(String key);

  /**
   * clean the whole prefs.
   */
  void clear2();

  /* The names most callers use; they write through the methods above. */
  default void putString(String key, String value) {
    putString2(key, value);
  }

  default void putInt(String key, int value) {
    putInt2(key, value);
  }

  default void putBoolean(String key, boolean value) {
    putBoolean2(key, value);
  }

  default void putLong(String key, long value) {
    putLong2(key, value);
  }

  default void remove(String key) {
    remove2(key);
  }

  default void clear() {
    clear2();
  }
}
