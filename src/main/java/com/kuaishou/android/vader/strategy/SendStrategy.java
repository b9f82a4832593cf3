/*
 * Lifecycle of one strategy; Pipeline calls start on all three strategies and later calls stop on
 * them.
 */
package com.kuaishou.android.vader.strategy;

/**
 * One way of getting a channel's logs out; started and stopped by the Pipeline.
 */
public interface SendStrategy {
  void start();

  void stop();
}
