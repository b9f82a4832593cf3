package com.kwai.video.clipkit.config;

import com.kwai.video.clipkit.benchmark.BenchmarkConfigs;

/**
 * Stand-in for the native ClipKit SDK's remote config.
 */
public class ClipKitConfig {
    public Settings settings = new Settings();

    public static class Settings {
        public BenchmarkConfigs benchmarkConfigs;
    }
}
