package com.kwai.video.clipkit.config.decode;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * Stand-in for the native ClipKit SDK's decoder config holder. The stand-in fetches no remote
 * config, so getDecoderConfig() is null until one is set.
 */
public class DecoderConfigManager {
    private static final DecoderConfigManager INSTANCE = new DecoderConfigManager();
    private volatile EditorSdk2.AndroidDecoderConfig decoderConfig;

    public static DecoderConfigManager getInstance() {
        return INSTANCE;
    }

    public EditorSdk2.AndroidDecoderConfig getDecoderConfig() {
        return decoderConfig;
    }

    public void setDecoderConfig(EditorSdk2.AndroidDecoderConfig config) {
        decoderConfig = config;
    }
}
