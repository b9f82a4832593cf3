package com.kwai.video.ksvodplayerkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native ksvodplayer SDK's play-position memory, under the shortened name its
 * callers use: a() the instance, a(key, ms) remembers where a video stopped; the core player f
 * starts the next play of that key there.
 */
public final class e {
    private static final e INSTANCE = new e();
    private final Map<String, Long> positions = new ConcurrentHashMap<>();

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public void a(String key, long positionMs) {
        if (key != null) {
            positions.put(key, positionMs);
        }
    }

    /** The remembered position of key (forgotten once read), or 0. */
    long take(String key) {
        Long position = key == null ? null : positions.remove(key);
        return position == null ? 0 : position;
    }
}
