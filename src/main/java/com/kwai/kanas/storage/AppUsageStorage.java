/*
 * Singleton view over the shared Kanas preferences that reads the snapshot duration and clears the
 * snapshot. Writers go through edit and must call commit or apply themselves. The preferences are
 * looked up on every call, so KeyValueStorage must be able to build its instance first.
 */
package com.kwai.kanas.storage;

import android.content.SharedPreferences;

/**
 * The app-usage snapshot: the foreground time counted so far in this usage stretch, saved
 * periodically so a killed process does not lose it. Shares KeyValueStorage's file.
 */
public final class AppUsageStorage {
  static final String KEY_SNAPSHOT_DURATION = "app_usage_snapshot_duration";
  /**
   * The snapshot entry itself; it is always removed together with the duration.
   */
  static final String KEY_SNAPSHOT = "app_usage_snapshot";

  private AppUsageStorage() {
  }

  public long getSnapshotDuration() {
    // 0 when no snapshot has been saved, or after clearSnapshot.
    return preferences().getLong(KEY_SNAPSHOT_DURATION, 0L);
  }

  public void clearSnapshot() {
    // Removes both keys in one apply, so they vanish together; the write to disk happens
    // asynchronously.
    edit().remove(KEY_SNAPSHOT_DURATION).remove(KEY_SNAPSHOT).apply();
  }

  public SharedPreferences.Editor edit() {
    return preferences().edit();
  }

  private static SharedPreferences preferences() {
    return KeyValueStorage.InstanceHolder.getInstance().getPreferences();
  }

  public static final class Holder {
    private static final AppUsageStorage INSTANCE = new AppUsageStorage();

    public static AppUsageStorage getInstance() {
      return INSTANCE;
    }
  }
}
