/*
 * Every level method ends in write. write turns a null message into the text null, appends the
 * stack trace of any throwable and prints to logcat under the tag, or under MyLog when the tag is
 * null. It then passes the same text to the file logger, with the process name in front of the
 * tag. Info is never switched off, and verbose shares the debug switch.
 */
package com.kwai.chat.components.mylogger;

import android.content.Context;
import android.util.Log;

import com.kwai.chat.components.mylogger.ftlog.FtLoggerImpl;

/**
 * The IM SDK's log front: every line goes to logcat and, once init has given one, to the file
 * logger. Debug, warn and error lines can be switched off one by one.
 */
public final class MyLog {
    private static final String DEFAULT_TAG = "MyLog";

    /**
     * These fields are volatile so that init and switch changes made on one thread are seen by
     * loggers on others. write copies sLogger to a local, so a concurrent init cannot change it
     * mid-call.
     */
    private static volatile FtLoggerImpl sLogger;
    private static volatile String sProcessName = "";
    private static volatile boolean sEnableDebugLog = true;
    private static volatile boolean sEnableWarnLog = true;
    private static volatile boolean sEnableErrorLog = true;

    private MyLog() {
    }

    public static void init(FtLoggerImpl logger, String processName, Context context) {
        sLogger = logger;
        // A null process name becomes empty, so the file tag is a leading space followed by the
        // tag.
        sProcessName = processName == null ? "" : processName;
    }

    public static void setEnableDebugLog(boolean enable) {
        sEnableDebugLog = enable;
    }

    public static void setEnableWarnLog(boolean enable) {
        sEnableWarnLog = enable;
    }

    public static void setEnableErrorLog(boolean enable) {
        sEnableErrorLog = enable;
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (sEnableDebugLog) {
            write(Log.VERBOSE, tag, msg, null);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnableDebugLog) {
            write(Log.DEBUG, tag, msg, null);
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (sEnableWarnLog) {
            write(Log.WARN, tag, msg, null);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (sEnableWarnLog) {
            write(Log.WARN, tag, msg, tr);
        }
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * With only a throwable, the message is empty and the text is just a line break followed by
     * the stack trace.
     */
    public static void e(Throwable tr) {
        e(DEFAULT_TAG, "", tr);
    }

    public static void e(String tag, Throwable tr) {
        e(tag, "", tr);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (sEnableErrorLog) {
            write(Log.ERROR, tag, msg, tr);
        }
    }

    private static void write(int level, String tag, String msg, Throwable tr) {
        String text = msg == null ? "null" : msg;
        if (tr != null) {
            text = text + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level, tag == null ? DEFAULT_TAG : tag, text);
        FtLoggerImpl logger = sLogger;
        if (logger != null) {
            // Example: process name im and tag Net give the file tag "im Net".
            logger.log(level, sProcessName + " " + tag, text);
        }
    }
}
