package com.kwai.android.foundation.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * The app's shared background pools: a cached pool for short jobs and a fixed pool (one thread
 * per core) for heavier work.
 */
public final class ThreadPools {

    private static final ThreadFactory DAEMON = runnable -> {
        Thread thread = new Thread(runnable, "ThreadPools");
        thread.setDaemon(true);
        return thread;
    };
    private static final ExecutorService CACHED = Executors.newCachedThreadPool(DAEMON);
    private static final ExecutorService FIXED =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()), DAEMON);

    private ThreadPools() {
    }

    public static ExecutorService getCachedPool() {
        return CACHED;
    }

    public static Future<?> submitToCached(Runnable runnable) {
        return CACHED.submit(runnable);
    }

    public static Future<?> submitToFixed(Runnable runnable) {
        return FIXED.submit(runnable);
    }
}
