/*
 * Schedules MyScheduledRunnable objects on a single daemon scheduler thread and tracks each
 * pending one in PENDING so removeScheduleRunnable can cancel it. When a task fires, it first
 * removes its own entry and then runs scheduledRun on the scheduler thread, so two tasks never run
 * at the same time.
 */
package com.kwai.chat.components.clogic.async;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs delayed tasks on one background thread; a scheduled task can be taken back before it runs.
 */
public final class AsyncTaskManager {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "AsyncTaskManager");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<MyScheduledRunnable, ScheduledFuture<?>> PENDING = new ConcurrentHashMap<>();

    private AsyncTaskManager() {
    }

    public static void schedule(final MyScheduledRunnable runnable, long delayMillis) {
        final AtomicReference<ScheduledFuture<?>> self = new AtomicReference<>();
        self.set(SCHEDULER.schedule(() -> {
            // The two-argument remove drops the entry only if it still maps to this future, so a
            // later schedule of the same runnable stays cancelable.
            PENDING.remove(runnable, self.get());
            runnable.scheduledRun();
        }, delayMillis, TimeUnit.MILLISECONDS));
        PENDING.put(runnable, self.get());
    }

    public static void removeScheduleRunnable(MyScheduledRunnable runnable) {
        ScheduledFuture<?> future = PENDING.remove(runnable);
        if (future != null) {
            // Passing false lets a run that has already started finish.
            future.cancel(false);
        }
    }

    /**
     * A task for schedule.
     */
    public abstract static class MyScheduledRunnable {
        public abstract void scheduledRun();
    }
}
