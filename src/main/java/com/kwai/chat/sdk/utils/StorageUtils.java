/*
 * Resolves a log folder name to a File and makes sure the folder exists.
 */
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
     * The named log folder under the app's files folder (or the given absolute folder), created
     * when missing.
     */
    public static File getLogDirectory(Context context, String dirName) {
        // Null or empty names fall back to "log".
        String name = dirName == null || dirName.isEmpty() ? "log" : dirName;
        File dir = new File(name).isAbsolute() ? new File(name) : new File(context.getFilesDir(), name);
        // The result of mkdirs is not checked; the same File is returned either way.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }
}
