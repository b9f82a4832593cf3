/*
 * Static readers of memory, CPU, volume, brightness and storage figures, each taken from one
 * source: a proc file, a system service, a setting or StatFs. Nothing is cached between calls, and
 * every failure path collapses to zero, so a caller cannot tell a failed reading from a real zero.
 */
package com.velbeno.gifshow.log.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Device readings for DeviceInfoCollector. Each reading answers 0 when the source is missing.
 */
public final class DeviceInfo {

    /**
     * Private so the class is never instantiated.
     */
    private DeviceInfo() {
    }

    /**
     * Total RAM in bytes, from the MemTotal line of /proc/meminfo (given there in kB).
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Example: "MemTotal:    3951120 kB" keeps only its digits, 3951120, and the
                    // shift by 10 multiplies by 1024, giving 4045946880 bytes.
                    return Long.parseLong(line.replaceAll("[^0-9]", "")) << 10;
                }
            }
        } catch (Exception e) {
            // no reading
        }
        // Reached for an unreadable file or when no MemTotal line exists.
        return 0L;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return 0L;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills info in place; availMem is in bytes.
        manager.getMemoryInfo(info);
        return info.availMem;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Share of CPU time not idle since boot, 0 to 1, from the first line of /proc/stat.
     */
    public static double getCpuUsage() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            // The first line is the aggregate "cpu" line; parts[0] is that label, so the sum
            // starts at index 1. An empty file gives a null line, and the exception returns 0.
            String[] parts = reader.readLine().trim().split("\\s+");
            long total = 0L;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            // parts[4] is the fourth counter, idle; only idle is subtracted, so iowait and later
            // counters count as busy. Example: "cpu 300 0 200 1500 0" gives total 2000 and idle
            // 1500, so the result is 500 / 2000 = 0.25.
            long idle = Long.parseLong(parts[4]);
            return total == 0L ? 0D : (double) (total - idle) / total;
        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Music stream volume as a share of its maximum, 0 to 1.
     */
    public static float getVolumeRatio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0F;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The max check avoids dividing by zero; volume 5 of a maximum 15 gives about 0.333.
        return max <= 0 ? 0F : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }

    /**
     * Screen brightness setting, 0 to 255.
     */
    public static int getScreenBrightness(Context context) {
        // Returns 0 when the setting cannot be found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static long getDataTotalBytes() {
        // Both data-partition readings go through the StatFs helpers below and share their
        // zero-on-failure rule.
        return getTotalBytes(Environment.getDataDirectory());
    }

    public static long getDataAvailableBytes() {
        return getAvailableBytes(Environment.getDataDirectory());
    }

    public static boolean isAtLeastKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static long getTotalBytes(File file) {
        try {
            // Any exception, for example from a path StatFs cannot stat, gives 0.
            return new StatFs(file.getPath()).getTotalBytes();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static long getAvailableBytes(File file) {
        try {
            return new StatFs(file.getPath()).getAvailableBytes();
        } catch (Exception e) {
            return 0L;
        }
    }
}
