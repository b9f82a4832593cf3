/*
 * Hands out two process-wide executors built once at class load: an unbounded cached pool whose
 * idle threads are reused, and a fixed pool capped by the core count. Both use the same daemon
 * thread factory, and neither pool is ever shut down here.
 */
package com.kwai.android.foundation.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Shared pools: a cached pool for blocking one-off work and a fixed pool (one thread per core)
 * for short background tasks.
 */
public final class ThreadPools {

    /** Daemon threads: the pools never keep the process alive. */
    private static final ThreadFactory FACTORY = runnable -> {
        // Every worker in both pools gets this same name, so thread dumps cannot tell the two
        // pools apart by name.
        Thread thread = new Thread(runnable, "kwai-pool");
        thread.setDaemon(true);
        return thread;
    };
    private static final ExecutorService CACHED_POOL = Executors.newCachedThreadPool(FACTORY);
    /**
     * Size is the core count but never below 2: a 1-core device gets 2 threads, an 8-core one gets
     * 8.
     */
    private static final ExecutorService FIXED_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), FACTORY);

    private ThreadPools() {
    }

    public static ExecutorService getCachedPool() {
        return CACHED_POOL;
    }

    public static Future<?> submitToCached(Runnable task) {
        return CACHED_POOL.submit(task);
    }

    public static Future<?> submitToFixed(Runnable task) {
        return FIXED_POOL.submit(task);
    }
}
