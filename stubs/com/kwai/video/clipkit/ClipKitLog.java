package com.kwai.video.clipkit;

import android.util.Log;

/**
 * Stand-in for the native ClipKit SDK's log facade: writes to the logger set through
 * ClipKit.setLogger, else to android.util.Log.
 */
public final class ClipKitLog {
    private ClipKitLog() {
    }

    public static void i(String tag, String msg) {
        ClipKitLogger logger = ClipKit.getLogger();
        if (logger != null) {
            logger.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        ClipKitLogger logger = ClipKit.getLogger();
        if (logger != null) {
            logger.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        ClipKitLogger logger = ClipKit.getLogger();
        if (logger != null) {
            logger.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
