/*
 * Passes every value it is handed to a(String) of the g it was built with.
 */
package com.kwai.video.ksvodplayerkit;

/**
 * Stand-in for the native ksvodplayer SDK's config listener, under the name its callers use:
 * applies a changed "ksvodplayer" config to the configuration it was made with.
 */
public final class g$1 implements com.kwai.middleware.azeroth.configs.g.b {
    private final g config;

    public g$1(g config) {
        this.config = config;
    }

    @Override
    public void a(String value) {
        config.a(value);
    }
}
