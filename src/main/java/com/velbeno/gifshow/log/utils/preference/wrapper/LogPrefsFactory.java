/*
 * Each getPrefs call builds a new wrapper, but Android hands out one SharedPreferences object per
 * file name within a process, so wrappers over the same name see each other's writes.
 */
package com.velbeno.gifshow.log.utils.preference.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over the private SharedPreferences file the log sender keeps its counters in.
 */
public final class LogPrefsFactory {
    private final SharedPreferences preferences;

    private LogPrefsFactory(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static LogPrefsFactory getPrefs(Context context, String name) {
        return new LogPrefsFactory(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public long getLong(String key, long defaultValue) {
        // A key stored with a type other than long makes getLong throw ClassCastException.
        return preferences.getLong(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        // Changes made through the returned editor take effect only after its apply or commit.
        return preferences.edit();
    }
}
