package com.kwai.video.clipkit.core;

import com.kwai.video.clipkit.ClipKitLog;

/**
 * Stand-in for the native ClipKit SDK's manager: init() only records that ClipKit was started
 * (the native engine is not rebuilt).
 */
public class ClipKitManager {
    private volatile boolean initialized;

    public static final class Holder {
        private static final ClipKitManager INSTANCE = new ClipKitManager();

        public static ClipKitManager getInstance() {
            return INSTANCE;
        }
    }

    public void init() {
        if (!initialized) {
            initialized = true;
            ClipKitLog.i("ClipKitManager", "init");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
