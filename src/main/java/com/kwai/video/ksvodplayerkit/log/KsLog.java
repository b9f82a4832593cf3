/*
 * Routes the player kit's log calls to a pluggable LogPrinter set through setPrinter; with no
 * printer installed every call is dropped. Each level method forwards tag and message unchanged
 * and catches any Exception the printer throws, writing its stack trace to Android logcat under
 * the tag ksvodplayer, so a failing printer does not throw into the caller.
 */
package com.kwai.video.ksvodplayerkit.log;

import android.util.Log;

public final class KsLog {
    private static LogPrinter printer;

    /**
     * Takes effect on the next log call; passing null turns output off.
     */
    public static void setPrinter(LogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static void error(String tag, String data) {
        // Goes through printError, the same guarded path as the other levels.
        printError(tag, data);
    }

    private static boolean enabled = true;

    public static void printError(String tag, String data) {
        if (enabled && printer != null) {
            try {
                printer.error(tag, data);
            } catch (Exception e) {
                Log.e("ksvodplayer", Log.getStackTraceString(e));
            }
        }
    }

    public static void verbose(String tag, String data) {
        if (enabled && printer != null) {
            try {
                printer.verbose(tag, data);
            } catch (Exception e) {
                Log.e("ksvodplayer", Log.getStackTraceString(e));
            }
        }
    }

    public static void info(String tag, String data) {
        if (enabled && printer != null) {
            try {
                printer.info(tag, data);
            } catch (Exception e) {
                Log.e("ksvodplayer", Log.getStackTraceString(e));
            }
        }
    }

    public static void debug(String tag, String data) {
        if (enabled && printer != null) {
            try {
                printer.debug(tag, data);
            } catch (Exception e) {
                Log.e("ksvodplayer", Log.getStackTraceString(e));
            }
        }
    }

    public static void warn(String tag, String data) {
        if (enabled && printer != null) {
            try {
                printer.warn(tag, data);
            } catch (Exception e) {
                Log.e("ksvodplayer", Log.getStackTraceString(e));
            }
        }
    }
}
