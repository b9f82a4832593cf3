/*
 * Uploads stored log events in batches on a dedicated "log-sender" handler thread.
 * uploadPendingRecords takes the stored records and hands them to uploadLogs. uploadLogs deletes
 * them once sendGate accepts the batch, and otherwise starts a retry chain through retrySend and
 * RetryTask. The highest accepted log id is kept in lastMaxSuccessLogId and persisted in
 * preferences. Ten seconds after construction, a startup task uploads once and prunes old records
 * below that id.
 */
package com.velbeno.gifshow.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;

import cn.elnenia.android.lib.utils.NetworkUtil;

import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.db.greendao.LogDatabase;
import com.velbeno.gifshow.log.storage.LogStorage;
import com.velbeno.gifshow.log.utils.LogBatchUtils;
import com.velbeno.gifshow.log.utils.SafeTask;
import com.velbeno.gifshow.log.utils.preference.wrapper.LogPrefsFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class LogSender {
  /**
   * Runs on the "log-sender" thread. Message 0 triggers uploadPendingRecords, and the startup and
   * retry tasks are posted here as well.
   */
  public Handler handler;
  
  public LogRecord2 config;
  
  final long retryIntervalMs;
  
  final int maxRetries;
  
  final LogFilter sendGate;
  
  LogPrefsFactory prefs;
  
  final Context context;
  
  /**
   * Highest log id the gate has accepted, persisted under "lastMaxSuccessLogId". A value of 0
   * means there is none and turns off the startup pruning.
   */
  long lastMaxSuccessLogId;
  
  static void uploadPendingRecords(LogSender paramLogSender) {
    // Does nothing when the device is offline. Message 0 is queued again only after a non-empty
    // batch, and this class sends it nowhere else. Polling therefore stops once the store comes
    // back empty or the network is down.
    if (NetworkUtil.isNetworkConnected(paramLogSender.context)) {
      LogProto.LogEvent[] arrayOfLogEvent = paramLogSender.store.getRecords();
      if (!LogBatchUtils.isEmpty(arrayOfLogEvent)) {
        paramLogSender.uploadLogs(arrayOfLogEvent);
        paramLogSender.handler.sendEmptyMessageDelayed(0, paramLogSender.config.getSendDelayMs());
      }
    }
  }
  
  public LogSender(Context paramContext, LogStorage paramLogStorage, LogFilter paramLogFilter, LogRecord2 paramLogRecord2) {
    this.store = paramLogStorage;
    this.sendGate = paramLogFilter;
    this.context = paramContext;
    this.maxRetries = paramLogRecord2.getMaxRetries();
    this.config = paramLogRecord2;
    HandlerThread handlerThread = new HandlerThread("log-sender");
    handlerThread.start();
    this.handler = new Handler(handlerThread.getLooper()) {
        @Override
        public final void handleMessage(Message param1Message) {
          if (param1Message.what == 0) {
            try {
              uploadPendingRecords(LogSender.this);
            } catch (Throwable throwable) {
              throwable.printStackTrace();
            }
          }
        }
      };
    this.retryIntervalMs = paramLogRecord2.getRetryIntervalMs();
    // This task reads prefs and lastMaxSuccessLogId, which are assigned further down in this
    // constructor. It relies on running 10 s later on the handler thread.
    this.handler.postDelayed(new SafeTask() {
          @Override
          public final void execute() {
            uploadPendingRecords(LogSender.this);
            // Prune records older than the last successfully uploaded id
            if (lastMaxSuccessLogId != 0L && NetworkUtil.isNetworkConnected(context)) {
              long l = lastMaxSuccessLogId;
              LogProto.LogEvent[] arrayOfLogEvent = store.getRecordsBefore(l);
              if (arrayOfLogEvent != null && arrayOfLogEvent.length > 0)
                for (LogProto.LogEvent logEvent : arrayOfLogEvent) {
                  // never failed and older than one day
                  if (store.getFailedCount(logEvent.logId) == 0 && System.currentTimeMillis() - logEvent.timestamp > DateUtils.DAY_IN_MILLIS) {
                    store.deleteRecord(logEvent.logId);
                  } else if (System.currentTimeMillis() - logEvent.timestamp > 2592000000L) {
                    // older than 30 days: drop everything stored
                    store.clear();
                    lastMaxSuccessLogId = 0L;
                    prefs.edit().putLong("lastMaxSuccessLogId", lastMaxSuccessLogId).apply();
                  }
                }
            }
          }
        }, 10000L);
    this.prefs = LogPrefsFactory.getPrefs(paramContext, "log_" + LogDatabase.getDbName());
    this.lastMaxSuccessLogId = this.prefs.getLong("lastMaxSuccessLogId", 0L);
    this.requestTimes = new AtomicLong(this.prefs.getLong("proto_log_request_times", 0L));
  }
  
  final void uploadLogs(LogProto.LogEvent[] paramArrayOfLogEvent) {
    if (paramArrayOfLogEvent != null && paramArrayOfLogEvent.length > 0) {
      final LogProto.LogBatch logBatch = new LogProto.LogBatch();
      logBatch.events = paramArrayOfLogEvent;
      if (this.sendGate.accept(logBatch)) {
        this.store.deleteRecords(logBatch.events);
        // The last event's id is taken as the batch maximum, so the high-water mark is right only
        // when the events are in ascending id order.
        if (paramArrayOfLogEvent[paramArrayOfLogEvent.length - 1].logId > this.lastMaxSuccessLogId) {
          this.lastMaxSuccessLogId = paramArrayOfLogEvent[paramArrayOfLogEvent.length - 1].logId;
          this.prefs.edit().putLong("lastMaxSuccessLogId", this.lastMaxSuccessLogId).apply();
        }
        return;
      }
      // A rejected batch stays in the store and is tried again 4 s later as attempt 1.
      this.handler.postDelayed(new SafeTask() {
            @Override
            public final void execute() {
              retrySend(LogSender.this, logBatch, 1, null);
            }
          }, 4000L);
    }
  }
  
  /**
   * uploadLogs starts the attempt number at 1, and each RetryTask adds one. Traced: the first send
   * fails, and attempt 1 runs after 4 s. Attempt 2 runs 8 s after that. Attempt 3 runs 16 s later
   * and goes straight to the give-up branch, so the gate sees at most three sends of a batch.
   */
  static void retrySend(LogSender paramLogSender, LogProto.LogBatch paramLogBatch, int paramInt, Map paramMap) {
    // After three attempts give up: drop expired records, count a failure for the rest
    if (paramInt >= 3) {
      for (LogProto.LogEvent logEvent : paramLogBatch.events) {
        if (logEvent == null || paramLogSender.store == null) {
          LogStorage logStorage = paramLogSender.store;
          if (logStorage != null)
            logStorage.clear();
          return;
        }
        long l = logEvent.logId;
        // A record is deleted only when its first failure is older than retryIntervalMs and it has
        // failed at least maxRetries times. With maxRetries 3, a record at 2 failures is only
        // bumped to 3 and stays for a later pass.
        if (System.currentTimeMillis() - paramLogSender.store.getFirstFailTimestamp(l) > paramLogSender.retryIntervalMs && paramLogSender.store.getFailedCount(l) >= paramLogSender.maxRetries) {
          paramLogSender.store.deleteRecord(l);
        } else {
          paramLogSender.store.incrementFailedCount(l);
        }
      }
      return;
    }
    // On acceptance the stored rows are deleted and the high-water mark advances.
    if (paramLogSender.sendGate.accept(paramLogBatch)) {
      paramLogSender.store.deleteRecords(paramLogBatch.events);
      if (paramLogBatch.events != null && paramLogBatch.events[paramLogBatch.events.length - 1].logId > paramLogSender.lastMaxSuccessLogId) {
        paramLogSender.lastMaxSuccessLogId = paramLogBatch.events[paramLogBatch.events.length - 1].logId;
        paramLogSender.prefs.edit().putLong("lastMaxSuccessLogId", paramLogSender.lastMaxSuccessLogId).apply();
      }
    } else {
      // exponential backoff: 4s * 2^attempt
      paramLogSender.handler.postDelayed(new RetryTask(paramLogSender, paramLogBatch, paramInt, paramMap), (int)(Math.pow(2.0D, paramInt) * 4000.0D));
    }
  }
  
  private final AtomicLong requestTimes;
  
  /**
   * Shared by uploadLogs, retrySend and the startup task. Every delete, failure count and clear
   * goes through it.
   */
  final LogStorage store;
}
