package com.kwai.video.ksvodplayerkit;

/**
 * Stand-in for the native ksvodplayer SDK's settings: whether candidate hosts are sorted by DNS
 * latency.
 */
public final class PlayerSettings {
    private static final PlayerSettings INSTANCE = new PlayerSettings();
    public volatile boolean sortCandidates = true;

    private PlayerSettings() {
    }

    public static PlayerSettings getInstance() {
        return INSTANCE;
    }
}
