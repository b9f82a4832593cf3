/*
 * Sends debug text to MyLog under tag KWAI_APP, and logs any exception it throws to Android's
 * error log.
 */
package com.kwai.imsdk.internal.util;

import android.util.Log;

import com.kwai.chat.components.mylogger.MyLog;

public final class AppLog {
    private static final String TAG = "KWAI_APP";

    public static void debug(String message) {
        try {
            MyLog.d(TAG, message);
        } catch (Exception e) {
            Log.e(TAG, "IMLog", e);
        }
    }
}
