/*
 * Storage contract: query hands back the records through a Future, and submit queues a DBAction
 * without waiting for it to run.
 */
package com.kuaishou.android.vader.persistent;

import com.kuaishou.android.vader.Channel;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Stored logs, read and written off the caller's thread.
 */
public interface Database {
  /**
   * Up to limit records of the channel with sequence ids in [start, end).
   */
  Future<List<LogRecord>> query(Channel channel, int start, int end, int limit);

  void submit(DBAction action);
}
