/*
 * Keeps the heartbeat switch and interval in static volatile fields mirrored to the
 * KeyValueStorage preferences. The in-memory defaults (disabled, 5000 ms) apply until loadConfig
 * reads stored values. saveConfig updates memory and writes only the values that changed.
 */
package com.kwai.kanas.storage;

import android.content.SharedPreferences;

/**
 * 管理心跳配置项，
 * 加载，存储，读取心跳配置项
 */
public final class HeartbeatConfig {

  private static volatile boolean enabled = false;
  private static volatile int heartbeatInterval = 5000;

  /**
   * 从SharedPreferences加载心跳配置
   */
  public static void loadConfig() {
    KeyValueStorage storage = KeyValueStorage.InstanceHolder.getInstance();
    SharedPreferences sharedPreferences = storage.getPreferences();
    enabled = sharedPreferences.getBoolean("enable_heartbeat", false);
    heartbeatInterval =
        sharedPreferences
            .getInt("heartbeat_interval",
                    5000);
  }

  /**
   * @return 心跳是否开启
   */
  public static boolean isHeartbeatEnabled() {
    // Requires both the switch and a positive interval.
    return enabled && heartbeatInterval > 0;
  }

  /**
   * @return 心跳间隔（毫秒）
   */
  public static int getHeartbeatInterval() {
    return heartbeatInterval;
  }

  /**
   * 保存心跳配置
   * @param enable 是否开启心跳
   * @param interval 心跳间隔（毫秒）
   */
  public static void saveConfig(boolean enable, int interval) {
    // Nothing is written when both values already match the current ones.
    if (interval == heartbeatInterval && enabled == enable) {
      return;
    }

    KeyValueStorage storage = KeyValueStorage.InstanceHolder.getInstance();
    SharedPreferences.Editor editor = storage.getEditor();

    if (enabled != enable) {
      enabled = enable;
      editor.putBoolean("enable_heartbeat", enabled);
    }

    // A non-positive interval is ignored and keeps the old value, while a change to enabled is
    // still saved. Smaller positive values are raised to 1000, e.g. 300 becomes 1000.
    if (interval > 0 && heartbeatInterval != interval) {
      heartbeatInterval = Math.max(1000, interval);
      editor.putInt("heartbeat_interval", heartbeatInterval);
    }

    // apply commits the preference edits asynchronously.
    editor.apply();
  }
}
