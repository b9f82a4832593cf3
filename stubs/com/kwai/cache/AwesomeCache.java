package com.kwai.cache;

import java.io.File;

/**
 * Stand-in for the native AwesomeCache media cache: keeps the enable switch and the per-scope size
 * limit, measures and clears the cache directory set by AwesomeCacheInitConfig.init.
 */
public final class AwesomeCache {
    static volatile File cacheDir;
    private static volatile boolean enabled;
    private static volatile long cacheV2ScopeMaxBytes = 1L << 20;

    private AwesomeCache() {
    }

    public static void globalEnableCache(boolean enable) {
        enabled = enable;
    }

    public static boolean isCacheEnabled() {
        return enabled;
    }

    public static long getCacheV2ScopeMaxBytes() {
        return cacheV2ScopeMaxBytes;
    }

    public static void setCacheV2ScopeMaxBytes(long bytes) {
        cacheV2ScopeMaxBytes = bytes;
    }

    public static File getCacheDir() {
        return cacheDir;
    }

    /** Bytes held in the cache directory. */
    public static long getCachedBytes() {
        return sizeOf(cacheDir);
    }

    public static void clearCacheDir() {
        delete(cacheDir, false);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    private static void delete(File file, boolean self) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }
}
