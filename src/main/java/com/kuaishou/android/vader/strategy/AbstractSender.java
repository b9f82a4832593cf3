/*
 * Runs one pass of a send loop each time sendLogs is called. Subclasses supply the batch, the send
 * policy, the follow-up scheduling and the cleanup, and this class decides when the next pass
 * runs. A success resets the backoff and, if hasMore says so, continues at once. A failure,
 * including a thrown exception, waits the current backoff and then doubles it, up to ten minutes.
 */
package com.kuaishou.android.vader.strategy;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.Sender;
import com.kuaishou.android.vader.model.SendConfig;
import com.kuaishou.android.vader.model.SendPolicy;
import com.kuaishou.android.vader.model.SendResult;
import com.kuaishou.android.vader.persistent.LogRecord;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The send loop shared by the send strategies: collect a batch, send it, hand the result back;
 * then send again at once while there is more, or after a doubling backoff when a send failed.
 */
public abstract class AbstractSender implements SendStrategy {
  /** Longest wait between two failed sends: 10 minutes. */
  static final long MAX_BACKOFF_MS = 600000L;

  final Channel channel;
  final Sender sender;
  final SendConfig sendConfig;
  final String tag;
  final ScheduledExecutorService scheduler;
  final BackoffState backoff;

  AbstractSender(Channel channel, Sender sender, SendConfig sendConfig, String tag,
      ScheduledExecutorService scheduler, long backoffDelay) {
    this.channel = channel;
    this.sender = sender;
    this.sendConfig = sendConfig;
    this.tag = tag;
    this.scheduler = scheduler;
    this.backoff = new BackoffState(backoffDelay);
  }

  abstract List<LogRecord> collectRecords();

  abstract void onSendResult(List<LogRecord> batch, SendResult result);

  abstract SendPolicy getSendPolicy();

  abstract boolean hasMore();

  /**
   * Subclasses run sendLogs after the delay, which is in milliseconds, the same unit as
   * MAX_BACKOFF_MS.
   */
  abstract void scheduleSend(long delay);

  abstract void onStop();

  @Override
  public void start() {
    scheduleSend(0L);
  }

  @Override
  public void stop() {
    onStop();
  }

  final void sendLogs() {
    List<LogRecord> records = collectRecords();
    // An empty batch schedules nothing, so the loop rests until scheduleSend is called again.
    if (records.isEmpty()) {
      return;
    }
    SendResult result;
    try {
      result = sender.send(records, getSendPolicy());
    } catch (Exception e) {
      sender.onException(e);
      result = new SendResult(false);
    }
    // The subclass sees the result, for example to delete the sent records, before the next send
    // is scheduled.
    onSendResult(records, result);
    if (result.isSuccess()) {
      backoff.currentValue = backoff.initialValue;
      if (hasMore()) {
        scheduleSend(0L);
      }
    } else {
      // Waits the current value and then doubles it: starting from 1000 ms the waits go 1000,
      // 2000, 4000 ms, and after a wait of 512000 the next doubling is capped at 600000.
      long delay = backoff.currentValue;
      backoff.currentValue = Math.min(delay * 2, MAX_BACKOFF_MS);
      scheduleSend(delay);
    }
  }
}
