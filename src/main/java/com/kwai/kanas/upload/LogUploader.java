/*
 * Sends stored events to the server as one BatchReportEvent on the NORMAL channel through
 * UploadManager. scheduleUpload forces an upload of all pending events 10 seconds later if the
 * network is connected, while unforced calls send only batches of at least 500 events. isUploading
 * keeps one batch in flight; success deletes the batch and checks the queue again, and failure
 * marks each event for retry.
 */
package com.kwai.kanas.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.kuaishou.android.vader.Channel;
import com.kuaishou.android.vader.config.LogResponse;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.ReportStats;
import com.kwai.kanas.storage.LogStorage;
import com.kwai.middleware.azeroth.Azeroth2;
import com.kwai.middleware.azeroth.utils.NetworkUtils;
import com.kwai.middleware.azeroth.utils.ResultCallback;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 将日志上传至服务器。
 */
public final class LogUploader {

  private Context context;
  private final ReportStats reporter;
  LogStorage storage;

  /**
   * Set by compareAndSet before a send and cleared by either callback or the catch block; a path
   * that leaves it true blocks every later upload.
   */
  final AtomicBoolean isUploading = new AtomicBoolean(false);

  private static final long uploadDelayMillis = TimeUnit.MILLISECONDS.convert(10, TimeUnit.SECONDS);

  public LogUploader(Context context, LogStorage storage) {
    this.context = context;
    this.storage = storage;
    this.reporter = Kanas.Holder.INSTANCE.clientInfo.reporter();
  }

  // 触发上传
  @SuppressLint("CheckResult")
  public final void scheduleUpload() {
    // The timer runs on UploadManager's scheduler, and its errors go to UploadManager's onError.
    Observable.timer(uploadDelayMillis, TimeUnit.MILLISECONDS)
            .subscribeOn(UploadManager.getInstance().scheduler).subscribe(
            this::onUploadTimer, UploadManager.getInstance()::onError
    );
  }

  private void onUploadTimer(Long __) {
    if (NetworkUtils.isNetworkConnected(context)) {
      uploadEvents(storage.getPendingEvents(), true);
    }
  }

  @SuppressLint("CheckResult")
  public final void uploadEvents(final ClientLog.ReportEvent[] events, boolean forceExecute) {

    if (events.length == 0) {
      return;
    }

    // Unforced calls wait until at least 500 events are pending.
    if (events.length < 500 && !forceExecute) {
      return;
    }
    // When isUploading is already true, an upload is in progress; do not start another
    if (!isUploading.compareAndSet(false, true)) {
      return;
    }

    try {
      storage.markEventsUploading(events);

      ClientLog.BatchReportEvent batchReportEvent = new ClientLog.BatchReportEvent();
      batchReportEvent.event = events;

      UploadManager.getInstance().upload(Channel.NORMAL, batchReportEvent,
              null, LogResponse.class, new UploadCallback<LogResponse>(events) {

                @Override
                public void onSuccess(LogResponse response) {
                  super.onSuccess(response);
                  isUploading.set(false);

                  // The flag is cleared first so this unforced follow-up can claim it; it sends
                  // again right away only if 500 or more events are still pending.
                  UploadManager.getInstance()
                          .scheduler
                          .scheduleDirect(() -> uploadEvents(storage.getPendingEvents(), false));
                }

                @Override
                public void onFailure(Throwable t) {
                  super.onFailure(t);
                  isUploading.set(false);
                }
              });
    } catch (Throwable e) {
      // 若task以其他的异常进行了终止，则置为false
      isUploading.set(false);

      // IOExceptions are left unreported and other throwables go to the reporter; either way the
      // flag is already cleared.
      if (!(e instanceof IOException)) {
        this.reporter.reportException(e);
      }

      if (Azeroth2.Holder.getInstance().isLogEnabled()) {
        Log.e("Kanas", "", e);
      }
    }
  }

  /**
   * 上传回调，完成后更新
   */
  class UploadCallback<T> implements ResultCallback<T> {

    /**
     * Holds the batch so the outcome is applied to exactly those events; the overrides in
     * uploadEvents call these first, so storage is updated before isUploading is cleared.
     */
    private ClientLog.ReportEvent[] events;

    UploadCallback(ClientLog.ReportEvent[] events) {
      this.events = events;
    }

    @Override
    public void onFailure(Throwable t) {
      for (ClientLog.ReportEvent event : events) {
        storage.markEventRetry(event.clientIncrementId);
      }
    }

    @Override
    public void onSuccess(T response) {
      storage.deleteEvents(events);
    }
  }
}
