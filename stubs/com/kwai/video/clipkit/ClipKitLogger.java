package com.kwai.video.clipkit;

/**
 * Stand-in for the native ClipKit SDK's log sink, set by the app through ClipKit.setLogger.
 */
public interface ClipKitLogger {
    void e(String tag, String msg, Throwable tr);

    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);
}
