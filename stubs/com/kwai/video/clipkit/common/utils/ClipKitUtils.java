package com.kwai.video.clipkit.common.utils;

import com.kwai.video.clipkit.core.ClipKitManager;

/**
 * Stand-in for the native ClipKit SDK's helpers: ensureInitialized() starts the manager once.
 */
public final class ClipKitUtils {
    private ClipKitUtils() {
    }

    public static void ensureInitialized() {
        ClipKitManager.Holder.getInstance().init();
    }
}
