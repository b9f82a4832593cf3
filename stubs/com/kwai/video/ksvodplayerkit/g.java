/*
 * One shared instance; a(String) stores null as an empty string in the volatile field a.
 */
package com.kwai.video.ksvodplayerkit;

/**
 * Stand-in for the native ksvodplayer SDK's configuration, under the shortened name its callers
 * use: a() the instance, a(json) applies the "ksvodplayer" config, field a holds it (handed to the
 * cache set-up).
 */
public final class g {
    private static final g INSTANCE = new g();
    public volatile String a = "";

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    public void a(String configuration) {
        a = configuration == null ? "" : configuration;
    }
}
