package com.kwai.cache;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the native AwesomeCache media cache's setup: init() names the cache directory
 * (created if missing); the library loader is kept but nothing native is loaded.
 */
public final class AwesomeCacheInitConfig {

    /** Loads a native library by name. */
    public interface SoLoader {
        void loadLibrary(String libraryName);
    }

    private static volatile SoLoader soLoader;

    private AwesomeCacheInitConfig() {
    }

    public static void setSoLoader(SoLoader loader) {
        soLoader = loader;
    }

    public static void init(Context context, String cacheDirPath, String config) {
        File dir = new File(cacheDirPath);
        dir.mkdirs();
        AwesomeCache.cacheDir = dir;
    }
}
