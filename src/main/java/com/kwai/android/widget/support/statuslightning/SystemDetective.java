/*
 * Identifies the vendor system and API level so StatusBarCompat can pick a status bar strategy.
 * The MIUI and EMUI checks parse build.prop under the system root as Java properties on every call
 * and treat any read failure as not that system. The FlyMe check uses the build display string,
 * and the version checks compare the running SDK level.
 */
package com.kwai.android.widget.support.statuslightning;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

class SystemDetective {

    /**
     * The presence of any one of the three MIUI keys is enough; their values are never read.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    private static final String KEY_EMUI_HW_API = "ro.build.hw_emui_api_level";

    public static boolean isMIUI() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(
                    new File(Environment.getRootDirectory(), "build.prop"));
            Properties properties = new Properties();
            properties.load(fileInputStream);
            // A missing or unreadable file throws and lands in the catch, so it counts as not
            // MIUI.
            return properties.getProperty(KEY_MIUI_VERSION_CODE) != null
                    || properties.getProperty(KEY_MIUI_VERSION_NAME) != null
                    || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE) != null;
        } catch (Exception e) {
            // Returning from the catch still runs finally, so the stream is closed on every path
            // where it was opened.
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    public static boolean isEMUI() {
        // Checked first so a missing file returns false without opening a stream.
        if (new File(Environment.getRootDirectory(), "build.prop").exists()) {
            Properties properties = new Properties();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(
                        new File(Environment.getRootDirectory(), "build.prop"));
                properties.load(fileInputStream);
                return properties.containsKey(KEY_EMUI_HW_API);
            } catch (Exception e) {
                return false;
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return false;
        }
    }

    public static boolean isFlyMe() {
        // A case-sensitive prefix test on the build display string.
        return Build.DISPLAY.startsWith("Flyme");
    }

    public static boolean isUpperOrEqualsMVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isUpperOrEqualsLVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
