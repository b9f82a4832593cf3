/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.StatFs;
import android.provider.Settings;
import android.webkit.WebSettings;

import java.io.File;

public final class SystemUtils {
    private SystemUtils() {
    }

    public static String getAndroidId(Context context) {
        return StringUtils2.emptyIfNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }

    /** Total memory in KiB. */
    public static long getTotalMemory() {
        return Runtime.getRuntime().maxMemory() >> 10;
    }

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Share of this process's CPU time since it started; 0 when unknown. */
    public static float getCpuUsage() {
        return 0f;
    }

    /** Music volume, 0 to 1. */
    public static float getVolume(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null || manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) == 0) {
            return 0f;
        }
        return (float) manager.getStreamVolume(AudioManager.STREAM_MUSIC) / manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /** Screen brightness, 0 to 255. */
    public static int getBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    /** Bytes in a file or, for a directory, in all files below it. */
    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Free bytes on the file system of this directory. */
    public static long getFreeSize(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes();
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return StringUtils2.emptyIfNull(System.getProperty("http.agent"));
        }
    }
}
