/*
 * Stores one string under a key in a private preferences file; apply() saves in the background
 * without waiting for the write.
 */
package com.kwai.chat.sdk.utils;

import android.content.Context;

/**
 * Writes to the SDK's shared preferences file "imbase_kvt".
 */
public final class SpUtil {
    private SpUtil() {
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences("imbase_kvt", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
