/*
 * Global switches read by the link's logging: static flags with getters and setters, defaulting to
 * debug off and to warnings and errors on.
 */
package com.kwai.chat.kwailink.debug;

/**
 * Which link log levels are written.
 */
public final class LinkMyLogLevelControl {
    /**
     * These are volatile so that a setting changed on one thread is seen by logging on any other
     * thread without locking.
     */
    private static volatile boolean sEnableDebugLog = false;
    private static volatile boolean sEnableWarnLog = true;
    private static volatile boolean sEnableErrorLog = true;

    private LinkMyLogLevelControl() {
    }

    public static boolean enableDebugLog() {
        return sEnableDebugLog;
    }

    public static boolean enableWarnLog() {
        return sEnableWarnLog;
    }

    public static boolean enableErrorLog() {
        return sEnableErrorLog;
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
}
