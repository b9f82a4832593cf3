/*
 * Thread-safe error counter: each reported exception bumps an atomic count and is logged with its
 * stack trace under the Kanas tag.
 */
package com.kwai.kanas.model;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the errors Kanas meets while it builds, stores and uploads reports.
 */
public class ReportStats {
  private final AtomicInteger errorCount = new AtomicInteger();

  public void reportException(Throwable e) {
    errorCount.incrementAndGet();
    Log.e("Kanas", "report error", e);
  }

  public int getErrorCount() {
    return errorCount.get();
  }
}
