/* Stand-in for the Azeroth middleware SDK (the maker's SDK, not available here): plain, called members only. */
package com.kwai.middleware.azeroth.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's background threads. */
public final class AsyncRunner {
    public final ExecutorService executor = newExecutor("azeroth-async", 4);

    public static final class Holder {
        public static final AsyncRunner instance = new AsyncRunner();
    }

    public static void run(Runnable runnable) {
        Holder.instance.executor.execute(runnable);
    }

    public static void execute(Runnable runnable) {
        Holder.instance.executor.execute(runnable);
    }

    public static ExecutorService newExecutor(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
