package com.android.kwai.foundation.lib_storage.prefs;

import android.content.Context;

import cn.elnenia.android.lib.ContextProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 使用shared prefs 实现的存储功能
 */
public final class SharedStorage implements KeyValueStore {
  /**
   * This runs during static init, after instances is set. Moving INSTANCE above instances would
   * leave the map null here.
   */
  private SharedStorage() {
    instances.clear();
  }

  public static SharedStorage getInstance() {
    return INSTANCE;
  }

  public static SharedStorage get() {
    return INSTANCE;
  }

  /**
   * The commit-backed store of any file name, whatever prefsName is set to.
   */
  public static KeyValueStore of(String prefsName) {
    return obtain(prefsName, true);
  }

  private static final Map<String, KeyValueStore> instances = new ConcurrentHashMap<>();
  private static final SharedStorage INSTANCE = new SharedStorage();

  public Context context;

  /**
   * Changing prefsName sends later calls to another file. Stores made for earlier names stay
   * cached.
   */
  public String prefsName = "";

  /**
   * commit true returns the commit-backed store, cached under prefsName + "_commit". False returns
   * the apply-backed store, cached under prefsName + "_apply". Later calls reuse the cached store,
   * built with ContextProvider's context.
   */
  private static KeyValueStore obtain(String prefsName, boolean commit) {
    KeyValueStore prefs = instances.get(prefsName + "_" + (commit ? "commit" : "apply"));
    if (prefs == null) {
      if (commit) {
        prefs = new CommitPrefs(ContextProvider.getContext(), prefsName);
        instances.put(prefsName + "_commit", prefs);
      } else {
        prefs = new ApplyPrefs(ContextProvider.getContext(), prefsName);
        instances.put(prefsName + "_apply", prefs);
      }
    }
    return prefs;
  }

  /**
   * Builds a new store with the given context on every call; it is not cached in instances.
   */
  public static KeyValueStore createCommitPrefs(String prefsName, Context context) {
    return new CommitPrefs(context, prefsName);
  }

  /**
   * 写入数据
   *
   * @param key
   * @param value
   */
  @Override
  public final void putString2(final String key, final String value) {
    // Every instance method uses the commit-backed store for the current prefsName, so writes
    // block until they are on disk.
    obtain(prefsName, true).putString2(key, value);
  }

  /**
   * 写入数据
   *
   * @param key
   * @param value
   */
  @Override
  public final void putInt2(final String key, final int value) {
    obtain(prefsName, true).putInt2(key, value);
  }

  /**
   * 写入数据
   *
   * @param key
   * @param value
   */

  @Override
  public final void putBoolean2(final String key, final boolean value) {
    obtain(prefsName, true).putBoolean2(key, value);
  }

  /**
   * 写入数据
   *
   * @param key
   * @param value
   */
  @Override
  public final void putLong2(final String key, final long value) {
    obtain(prefsName, true).putLong2(key, value);
  }

  /**
   * 包含该key
   *
   * @param key
   * @return
   */
  @Override
  public final boolean contains(String key) {
    return obtain(prefsName, true).contains(key);
  }

  /**
   * 获取字符串数据
   *
   * @param key
   * @param default_value
   * @return
   */
  @Override
  public final String getStringOrDefault(final String key, final String default_value) {
    return obtain(prefsName, true).getStringOrDefault(key, default_value);
  }

  /**
   * 获取 int
   *
   * @param key
   * @param default_value
   * @return
   */
  @Override
  public final int getIntOrDefault(final String key, final int default_value) {
    return obtain(prefsName, true).getIntOrDefault(key, default_value);
  }

  /**
   * 获取 boolean 数据
   *
   * @param key
   * @param default_value
   * @return
   */
  @Override
  public final boolean getBooleanOrDefault(final String key, final boolean default_value) {
    return obtain(prefsName, true).getBooleanOrDefault(key, default_value);
  }

  /**
   * 获取 Long 数据
   *
   * @param key
   * @param default_value
   * @return
   */
  @Override
  public final long getLongOrDefault(final String key, final long default_value) {
    return obtain(prefsName, true).getLongOrDefault(key, default_value);
  }

  /**
   * 获取 String 数据
   *
   * @param key
   * @return
   */
  @Override
  public final String getString(String key) {
    return obtain(prefsName, true).getString(key);
  }

  /**
   * 获取 int 数据
   *
   * @param key
   * @return
   */
  @Override
  public final int getInt(String key) {
    return obtain(prefsName, true).getInt(key);
  }

  /**
   * 获取 boolean 数据
   *
   * @param key
   * @return
   */
  @Override
  public final boolean getBoolean(String key) {
    return obtain(prefsName, true).getBoolean(key);
  }

  /**
   * 获取 long 数据
   *
   * @param key
   * @return
   */
  @Override
  public final long getLong(String key) {
    return obtain(prefsName, true).getLong(key);
  }

  /**
   * 删除数据
   *
   * @param key
   */
  @Override
  public final void remove2(String key) {
    obtain(prefsName, true).remove2(key);
  }

  /**
   * 清理数据
   */
  @Override
  public final void clear2() {
    obtain(prefsName, true).clear2();
  }

  /**
   * Returns the apply-backed store for any name, whatever prefsName is set to.
   */
  public static KeyValueStore getApplyPrefs(String prefsName) {
    return obtain(prefsName, false);
  }
}
