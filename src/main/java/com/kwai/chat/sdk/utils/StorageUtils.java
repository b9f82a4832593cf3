package com.kwai.chat.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * Folders of the SDK on the device.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * The named log folder under the app's files folder, created when missing.
     */
    public static File getLogDirectory(Context context, String dirName) {
        File dir = new File(context.getFilesDir(), dirName == null || dirName.isEmpty() ? "log" : dirName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
