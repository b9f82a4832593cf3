/*
 * Lazily created singleton that wraps one private SharedPreferences file; AppUsageStorage reaches
 * it through InstanceHolder.getInstance. The first call reads the context from the Kanas
 * singleton, so that context must already be set.
 */
package com.kwai.kanas.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.kwai.kanas.Kanas;

/**
 * Kanas's own key/value settings, kept in the "KanasSharedPreference" file.
 */
public final class KeyValueStorage {
  private final SharedPreferences preferences;

  private KeyValueStorage(Context context) {
    preferences = context.getSharedPreferences("KanasSharedPreference", Context.MODE_PRIVATE);
  }

  public SharedPreferences getPreferences() {
    return preferences;
  }

  public SharedPreferences.Editor getEditor() {
    // Each call returns a new editor whose changes are saved only on commit or apply.
    return preferences.edit();
  }

  /**
   * Built on first use, after Kanas.init has given Kanas its context.
   */
  public static final class InstanceHolder {
    private static KeyValueStorage instance;

    /**
     * synchronized, so threads racing on first use still build one instance; if the context is
     * still null, construction throws, the field stays null and the next call tries again.
     */
    public static synchronized KeyValueStorage getInstance() {
      if (instance == null) {
        instance = new KeyValueStorage(Kanas.Holder.INSTANCE.context);
      }
      return instance;
    }
  }
}
