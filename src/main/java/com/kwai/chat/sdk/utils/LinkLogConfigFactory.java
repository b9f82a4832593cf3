/*
 * Turns an optional folder string into a LinkLogConfig, falling back to a default log folder.
 */
package com.kwai.chat.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.chat.kwailink.data.LinkLogConfig;

import java.io.File;

/**
 * Builds the link's log configuration: the given folder, or "kwailink" under the app's files
 * folder when none (or "N/A") is given.
 */
public final class LinkLogConfigFactory {
    private LinkLogConfigFactory() {
    }

    public static LinkLogConfig create(Context context, String logFileDir, boolean enable) {
        // Only the fallback goes through StorageUtils, which also creates the folder; a path
        // passed in is just wrapped in a File and is not created here.
        File dir = TextUtils.isEmpty(logFileDir) || "N/A".equals(logFileDir)
                ? StorageUtils.getLogDirectory(context, "kwailink") : new File(logFileDir);
        return new LinkLogConfig(dir, enable);
    }
}
