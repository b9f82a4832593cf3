/*
 * Adapts one private SharedPreferences file to KeyValueStore, finishing every change with apply.
 * The in-memory copy updates at once and the disk write runs in the background with no result
 * reported. Each put, remove or clear opens its own editor, so consecutive calls are not batched
 * into one write.
 */
package com.android.kwai.foundation.lib_storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 使用 Apply 方式将数据写在磁盘中
 */
final class ApplyPrefs implements KeyValueStore {
  private SharedPreferences prefs;

  /**
   * The name picks the preferences file; MODE_PRIVATE limits it to this app.
   */
  ApplyPrefs(Context ctx, String name) {
    prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  @Override
  public final boolean contains(String key) {
    return prefs.contains(key);
  }

  @Override
  public final void putString2(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  @Override
  public final void putInt2(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  @Override
  public final void putBoolean2(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  @Override
  public final void putLong2(String key, long value) {
    prefs.edit().putLong(key, value).apply();
  }

  @Override
  public final String getStringOrDefault(String key, String default_value) {
    return prefs.getString(key, default_value);
  }

  @Override
  public final int getIntOrDefault(String key, int default_value) {
    return prefs.getInt(key, default_value);
  }

  @Override
  public final boolean getBooleanOrDefault(String key, boolean default_value) {
    return prefs.getBoolean(key, default_value);
  }

  @Override
  public final long getLongOrDefault(String key, long default_value) {
    return prefs.getLong(key, default_value);
  }

  /**
   * A missing key reads as "" here and as 0 or false in the other plain getters, so a stored
   * empty, zero or false value looks the same as absence unless contains is checked first.
   */
  @Override
  public final String getString(String key) {
    return prefs.getString(key, "");
  }

  /**
   * Reading a key stored under a different type, such as an int getter on a String value, throws
   * ClassCastException from SharedPreferences.
   */
  @Override
  public final int getInt(String key) {
    return prefs.getInt(key, 0);
  }

  @Override
  public final boolean getBoolean(String key) {
    return prefs.getBoolean(key, false);
  }

  @Override
  public final long getLong(String key) {
    return prefs.getLong(key, 0L);
  }

  @Override
  public final void remove2(String key) {
    prefs.edit().remove(key).apply();
  }

  @Override
  public final void clear2() {
    prefs.edit().clear().apply();
  }
}
