/*
 * Sends logs for one channel straight from the database. Each round reads a batch of stored
 * records, and deletes that batch from the database only after a successful send. It plugs into
 * AbstractSender through collectRecords, onSendResult, hasMore and scheduleSend. hasMore reports
 * the flag set by the most recent collectRecords call.
 */
package com.kuaishou.android.vader.strategy;

import android.util.Log;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Sender;
import com.kuaishou.android.vader.model.Query;
import com.kuaishou.android.vader.model.SendConfig;
import com.kuaishou.android.vader.model.SendPolicy;
import com.kuaishou.android.vader.model.SendResult;
import com.kuaishou.android.vader.persistent.DBAction;
import com.kuaishou.android.vader.persistent.Database;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DegradeSender extends AbstractSender {

  private Database database;
  private final DatabaseFetcher fetcher;
  private final int maxBatchSize;
  private boolean hasMore;

  DegradeSender(Channel channel, Sender sender, SendConfig sendConfig,
      Database database,
      ScheduledExecutorService scheduler, int maxBatchSize, long backoffDelay) {
    super(channel, sender, sendConfig, "DEGRADE",
        scheduler, backoffDelay);
    this.database = database;
    this.maxBatchSize = maxBatchSize;
    this.fetcher = new DatabaseFetcher(sender, database);
  }

  @Override
  final List<LogRecord> collectRecords() {
    // The list starts empty, so fetchAdditional requests up to 500 rows. hasMore is true unless
    // fewer rows than that came back; a timeout or query error also leaves hasMore true.
    List<LogRecord> records = new ArrayList<>();
    // fetchAdditional answers true when the database is drained.
    hasMore = !fetcher.fetchAdditional(
        records, Query.create(this.sendConfig, 0, this.maxBatchSize + 1));
    return records;
  }

  @Override
  final void onSendResult(List<LogRecord> batch, SendResult result) {
    // Only a successful send deletes the batch. After a failure the rows stay in the database.
    if (result.isSuccess()) {
      Log.d(tag, "Schedule delete DBAction");
      database.submit(new DBAction(batch, DBAction.Type.Delete));
    }
  }

  @Override
  final SendPolicy getSendPolicy() {
    return SendPolicy.of(true);
  }

  @Override
  final boolean hasMore() {
    return hasMore;
  }

  @Override
  final void scheduleSend(long delay) {
    Log.d(tag, "Schedule a log sending");
    // Each call schedules a single sendLogs run after delay milliseconds on the shared scheduler;
    // the run does not repeat on its own.
    scheduler.schedule(new Runnable() {
      @Override
      public final void run() {
        sendLogs();
      }
    }, delay, TimeUnit.MILLISECONDS);
  }

  @Override
  final void onStop() {

  }
}
