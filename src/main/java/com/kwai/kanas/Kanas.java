/*
 * Collects app log events into ClientLog.ReportEvents, stores them in SqliteLogStorage, and
 * LogUploader sends them from there. init must run once before anything else, because it builds
 * the handler thread, storage, uploader, lifecycle callbacks and event builder that every add and
 * report method uses. All reports go through addReportEvent, which stamps the client time, stores
 * the event and requests an upload unless offline mode is on. A message loop on the handler
 * flushes stored events at the report interval, and onAppForeground restarts that loop.
 */
package com.kwai.kanas;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.event.nano.ClientEvent;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.device.DeviceStatCollector;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.kanas.model.KanasEvent;
import com.kwai.kanas.model.PageEvent;
import com.kwai.kanas.model.ValueProvider;
import com.kwai.kanas.page.PageRecord;
import com.kwai.kanas.storage.SqliteLogStorage;
import com.kwai.kanas.upload.LogUploader;
import com.kwai.middleware.azeroth.Azeroth;

/**
 * Kanas: the app's event log. Page, task, custom, launch, usage and device events become
 * ClientLog.ReportEvents with the common package, are stored in the "kanas_log.db" database and
 * uploaded in batches by LogUploader. One instance per process, Holder.INSTANCE, set up by init.
 */
public class Kanas implements PageShowListener {
  static final String DB_NAME = "kanas_log.db";
  /** Handler message: periodic stats flush while the app is in the foreground. */
  static final int MSG_FLUSH_STATS = 3;

  public Context context;
  public ClientInfo clientInfo;
  public LifecycleCallbacks lifecycleCallbacks;
  public KanasEventHelper eventBuilder;
  public Handler handler;
  /**
   * Shared per-report values; its methods read this instance's clientInfo.
   */
  public final State state = new State();

  /**
   * Set by init, so the first activity of the process reports a cold launch; LifecycleCallbacks
   * consumes it.
   */
  public long lastBackgroundTime;
  /** Time left to the next stats flush when the app went to the background. */
  public long snapshotDelay;
  /** elapsedRealtime of the next stats flush. */
  public long nextSnapshotTime;

  SqliteLogStorage storage;
  LogUploader uploader;
  DeviceStatCollector deviceStatCollector;

  /**
   * INSTANCE is created when Holder is first used, under Java's class initialization rules, so
   * Kanas is not built until first requested.
   */
  public static final class Holder {
    public static final Kanas INSTANCE = new Kanas();
  }

  Kanas() {
  }

  /**
   * Opens the log database, starts the upload, registers the activity and process lifecycle
   * callbacks, starts the device stats and takes Azeroth's task and custom events.
   */
  public synchronized void init(Application application, ClientInfo clientInfo) {
    // A second init is ignored, since clientInfo is only assigned here.
    if (this.clientInfo != null) {
      return;
    }
    this.context = application;
    this.clientInfo = clientInfo;
    HandlerThread thread = new HandlerThread("kanas");
    thread.start();
    // The handler runs on its own kanas thread; each stats flush schedules the next one at the
    // report interval, so once started the flush keeps repeating.
    handler = new Handler(thread.getLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (msg.what == MSG_FLUSH_STATS) {
          flushAppStats();
          scheduleStatsFlush(Kanas.this.clientInfo.getReportInterval());
        }
      }
    };
    storage = new SqliteLogStorage(application, DB_NAME);
    // Resets the uploading status of stored rows before LogUploader is created from this storage.
    storage.resetUploadingStatus();
    uploader = new LogUploader(application, storage);
    lifecycleCallbacks = new LifecycleCallbacks(this);
    // Created after lifecycleCallbacks, which the builder takes as an argument.
    eventBuilder = new KanasEventHelper(application, clientInfo, lifecycleCallbacks);
    lastBackgroundTime = System.currentTimeMillis();
    application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleCallbacks);
    deviceStatCollector = new DeviceStatCollector(application, clientInfo);
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state
    // immediately.
    application.registerReceiver(deviceStatCollector.batteryReceiver,
        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    Azeroth.get().getLogger().setEventLogger(new KanasLogReporter());
    // Requests an upload of already stored events, unless offline mode is on.
    scheduleUpload();
  }

  /**
   * Tells Kanas which page the user is on; it is reported when the page is ready.
   */
  public void addPageEvent(PageEvent pageEvent) {
    // Before init the callbacks are null, so the page event is dropped; null events are dropped
    // too.
    if (lifecycleCallbacks != null && pageEvent != null) {
      lifecycleCallbacks.enqueueEvent(pageEvent);
    }
  }

  public void addEvent(KanasEvent event) {
    // Requires init, because eventBuilder and storage are null before it. The event's common
    // params feed the builder, then the event writes its own fields onto the result.
    ClientLog.ReportEvent reportEvent = eventBuilder.buildReportEvent(event.getCommonParams());
    event.writeTo(reportEvent);
    addReportEvent(reportEvent);
  }

  public void addStatPackage(ClientStat.StatPackage statPackage) {
    // Stat packages are built without common params.
    ClientLog.ReportEvent reportEvent = eventBuilder.buildReportEvent(null);
    reportEvent.statPackage = statPackage;
    addReportEvent(reportEvent);
  }

  public void reportLaunchEvent(ClientStat.LaunchEvent launchEvent) {
    ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
    statPackage.launchEvent = launchEvent;
    addStatPackage(statPackage);
  }

  public void reportAppUsage(long duration, PageRecord pageRecord) {
    ClientStat.StatPackage statPackage = new ClientStat.StatPackage();
    statPackage.appUsageStatEvent = buildAppUsageEvent(duration, pageRecord);
    addStatPackage(statPackage);
  }

  public ClientStat.AppUsageStatEvent buildAppUsageEvent(long duration, PageRecord pageRecord) {
    ClientStat.AppUsageStatEvent event = new ClientStat.AppUsageStatEvent();
    event.duration = duration;
    if (pageRecord != null) {
      // A null page name or null params become empty text; with a null record only the duration is
      // set.
      event.page = pageRecord.name == null ? "" : pageRecord.name;
      event.pageParams = pageRecord.getParams() == null ? "" : pageRecord.getParams();
    }
    return event;
  }

  /**
   * Resumes the periodic stats flush where the last background left it.
   */
  public void onAppForeground(boolean sessionRenewed) {
    // The sessionRenewed flag is not read, and a delay of 0 flushes immediately.
    scheduleStatsFlush(snapshotDelay);
  }

  /**
   * Uploads what is stored now instead of waiting for the next batch.
   */
  public void flushAppStats() {
    // In offline mode nothing is uploaded, and events stay stored.
    if (uploader != null && !clientInfo.isOfflineMode()) {
      uploader.uploadEvents(storage.getPendingEvents(), true);
    }
  }

  /**
   * Reports a page enter (action 1), leave (2) or return (3) as a ClientEvent.ShowEvent of type
   * 10 (activity page) or 11 (page inside an activity).
   */
  @Override
  public void addPageShowEvent(PageRecord pageRecord, int showType, int action, Integer sourceAction,
      Integer resultType, Long resultId, boolean fromNestedToTopPage, boolean fromNestedPage) {
    ClientEvent.ShowEvent showEvent = new ClientEvent.ShowEvent();
    showEvent.type = showType;
    showEvent.action = action;
    // A null sourceAction or resultType leaves the proto default in place.
    if (sourceAction != null) {
      showEvent.actionType = sourceAction;
    }
    if (resultType != null) {
      showEvent.status = resultType;
    }
    // A leave reports stay length; other actions report the creation cost. Negative values are
    // clamped, so a stay of -5 is sent as 0.
    if (action == 2) {
      showEvent.stayLength = Math.max(pageRecord.getStayLength(), 0L);
    } else {
      showEvent.timeCost = Math.max(pageRecord.getCreatePageCost(), 0L);
    }
    showEvent.subPage = fromNestedPage;
    showEvent.urlPackage = KanasEventHelper.buildUrlPackage(pageRecord);
    showEvent.referUrlPackage = KanasEventHelper.buildUrlPackage(pageRecord.referPage);
    if (pageRecord.getElement() != null) {
      showEvent.referElementPackage = KanasEventHelper.buildElementPackage(
          pageRecord.getElement().name, pageRecord.getElement().param);
    }
    // Null details become empty text.
    showEvent.contentPackage = pageRecord.getDetails() == null ? "" : pageRecord.getDetails();
    ClientLog.ReportEvent reportEvent = eventBuilder.buildReportEvent(pageRecord.getCommonParams());
    reportEvent.eventPackage = new ClientEvent.EventPackage();
    reportEvent.eventPackage.showEvent = showEvent;
    addReportEvent(reportEvent);
  }

  private void addReportEvent(ClientLog.ReportEvent reportEvent) {
    // The client time is set when storing, after the builder ran, so it records when the event was
    // added.
    reportEvent.clientTimestamp = System.currentTimeMillis();
    storage.addEvent(reportEvent);
    scheduleUpload();
  }

  private void scheduleUpload() {
    if (!clientInfo.isOfflineMode()) {
      uploader.scheduleUpload();
    }
  }

  private void scheduleStatsFlush(long delay) {
    // Removing the pending flush first keeps at most one queued; nextSnapshotTime uses
    // elapsedRealtime, which wall-clock changes do not move.
    handler.removeMessages(MSG_FLUSH_STATS);
    nextSnapshotTime = SystemClock.elapsedRealtime() + delay;
    handler.sendEmptyMessageDelayed(MSG_FLUSH_STATS, delay);
  }

  /**
   * Per-report values that are read when each report is built.
   */
  public final class State {
    private ValueProvider<String> safetyId;
    /**
     * Supplies empty text until it is replaced.
     */
    private ValueProvider<String> styleType = () -> "";

    public ValueProvider<String> getSafetyId() {
      return safetyId;
    }

    public ValueProvider<String> getStyleType() {
      return styleType;
    }

    public void reportError() {
      // Passes null as the exception to clientInfo's reporter.
      clientInfo.reporter().reportException(null);
    }
  }
}
