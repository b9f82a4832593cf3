package com.kwai.video.clipkit;

/**
 * Stand-in for the native ClipKit SDK's entry point: holds the logger ClipKitLog writes to.
 */
public final class ClipKit {
    private static volatile ClipKitLogger logger;

    private ClipKit() {
    }

    public static void setLogger(ClipKitLogger clipKitLogger) {
        logger = clipKitLogger;
    }

    static ClipKitLogger getLogger() {
        return logger;
    }
}
