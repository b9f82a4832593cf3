/* Stand-in for the KS native uploader SDK (not available here). */
package com.ks.ksuploader;

/**
 * The uploader's log settings.
 */
public final class KSUploader {
    /**
     * Gets the uploader's log lines.
     */
    public interface LogListener {
        void onLog(KSUploaderLogLevel level, String info, long size);
    }

    private static volatile KSUploaderLogLevel sLevel = KSUploaderLogLevel.KSUploaderLogLevel_Warn;
    private static volatile LogListener sListener;

    private KSUploader() {
    }

    public static void setLogLevel(KSUploaderLogLevel level) {
        sLevel = level;
    }

    public static void setLogListener(LogListener listener) {
        sListener = listener;
    }

    static void log(KSUploaderLogLevel level, String info, long size) {
        LogListener listener = sListener;
        if (listener != null && level.ordinal() >= sLevel.ordinal()) {
            listener.onLog(level, info, size);
        }
    }
}
