package com.kwai.video.clipkit.config.manager;

import com.kwai.video.clipkit.config.ClipKitConfig;

/**
 * Stand-in for the native ClipKit SDK's config holder. The stand-in fetches no remote config, so
 * getConfig() is null until one is set.
 */
public class ClipKitConfigManager {
    private static final ClipKitConfigManager INSTANCE = new ClipKitConfigManager();
    private volatile ClipKitConfig config;

    public static ClipKitConfigManager getInstance() {
        return INSTANCE;
    }

    public ClipKitConfig getConfig() {
        return config;
    }

    public void setConfig(ClipKitConfig clipKitConfig) {
        config = clipKitConfig;
    }
}
