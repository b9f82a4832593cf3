/*
 * Creates non-daemon Java threads at normal priority that are named prefix-pool-sequence. Each
 * task is wrapped so that, once running, it first lowers its own Android thread priority to
 * background. A static counter gives each factory instance its own pool number, and an instance
 * counter numbers its threads.
 */
package com.kwai.kanas.thread;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class KanasThreadFactory implements ThreadFactory {
  private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
  private final AtomicInteger threadNumber;
  private final String namePrefix;
  private final ThreadGroup group;

  public KanasThreadFactory(String threadName) {
    this.threadNumber = new AtomicInteger(1);
    SecurityManager securityManager = System.getSecurityManager();
    this.group = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
    // Example: the first factory built with "kanas" gets prefix "kanas-1-", and its threads are
    // named "kanas-1-1", "kanas-1-2" and so on.
    this.namePrefix = threadName + "-" + POOL_NUMBER.getAndIncrement() + "-";
  }

  @Override
  public final Thread newThread(Runnable task) {
    // A null task becomes a no-op, so the thread still starts and ends normally.
    Runnable runnable = null != task ? task : (()->{});
    // A stack size of 0 lets the platform pick its default.
    Thread thread = new Thread(this.group, new KanasThreadFactory.PriorityRunnable(
        runnable), this.namePrefix + this.threadNumber.getAndIncrement(),0L);
    // New threads inherit daemon status from their creator, so it is cleared here.
    if(thread.isDaemon()) {
      thread.setDaemon(false);
    }

    // Always Thread.NORM_PRIORITY, whatever the creating thread used.
    if(thread.getPriority() != Thread.NORM_PRIORITY) {
      thread.setPriority(Thread.NORM_PRIORITY);
    }

    return thread;
  }

  final class PriorityRunnable implements Runnable {
    final int priority;
    final Runnable target;

    PriorityRunnable(Runnable target) {
      this.target = target;
      // Always background priority, regardless of which task is wrapped.
      this.priority = Process.THREAD_PRIORITY_BACKGROUND;
    }

    @Override
    public final void run() {
      // Runs on the new thread itself, since this call sets the calling thread's Android priority.
      Process.setThreadPriority(this.priority);
      this.target.run();
    }
  }
}
