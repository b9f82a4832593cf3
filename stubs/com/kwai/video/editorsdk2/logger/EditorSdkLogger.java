package com.kwai.video.editorsdk2.logger;

import android.util.Log;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) logger: writes to android.util.Log under the
 * given tag, or "EditorSdk2" when none is given.
 */
public final class EditorSdkLogger {
    private static final String TAG = "EditorSdk2";

    private EditorSdkLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
