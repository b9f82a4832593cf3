/*
 * Generates one random id when the class loads and returns it on every call, so the id stays the
 * same for the life of the process.
 */
package com.kwai.chat.kwailink.config;

import java.util.Random;

/**
 * Link configuration kept for the process: the instance id, picked once per process.
 */
public final class ConfigManager {
    /**
     * Masking with Long.MAX_VALUE clears the sign bit, which keeps the id between 0 and 2^63-1.
     */
    private static final long INSTANCE_ID = new Random().nextLong() & Long.MAX_VALUE;

    private ConfigManager() {
    }

    public static long getInstanceId() {
        return INSTANCE_ID;
    }
}
