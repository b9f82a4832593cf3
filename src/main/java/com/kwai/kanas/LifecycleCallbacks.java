/*
 * Tracks which activity page is current, records page enter and leave events, and follows the app
 * moving between foreground and background for session and usage statistics. Activity callbacks
 * keep a page record per activity hash code and switch currentPage as activities start and resume.
 * Page events are queued in pendingEvents while no page is ready and are delivered in order once
 * one is. The foreground and background lifecycle events renew the session id after a long enough
 * gap, report launch events, and run two RxJava timers: one saving usage snapshots to storage and
 * one flushing app stats. When enabled, a debug view on each activity's decor view is refreshed
 * after events.
 */
package com.kwai.kanas;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.nano.ClientLog;
import com.kuaishou.protobuf.log.stat.nano.ClientStat;
import com.kwai.kanas.model.ClientInfo;
import com.kwai.kanas.model.PageEvent;
import com.kwai.kanas.page.ActivityPageRecord;
import com.kwai.kanas.page.PageRecord;
import com.kwai.kanas.storage.AppUsageStorage;
import com.kwai.middleware.azeroth.utils.ProcessUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Keyed by activity.hashCode(); an entry is added on create and moved to recentPages on
     * destroy.
     */
    private SparseArray<ActivityPageRecord> pagesByActivity = new SparseArray<>();
    public ActivityPageRecord currentPage;

    private LinkedHashMap<Integer, ActivityPageRecord> recentPages = new LinkedHashMap<>(20);
    private boolean renewSessionEnabled = true;
    /**
     * -1 means the app has not gone to the background yet, so the first foreground counts a gap of
     * zero.
     */
    private long backgroundTime = -1;
    private long foregroundTime = -1;

    private Disposable snapshotTask = null;

    /**
     * Start of the usage time not yet counted; each snapshot moves it forward so time is never
     * added twice.
     */
    private long usageStartTime = -1;

    private PageShowListener config;

    private SharedPreferences prefs;

    private WeakReference<Activity> activityRef;

    /**
     * Both the flag and sessionId are left package-visible, so other classes in this package can
     * read them.
     */
    boolean inForeground = false;

    private Disposable timerTask = null;
    private Handler mainHandler;
    private boolean pageReady = false;

    /**
     * Events queued while pageReady is false, delivered first-in first-out to whichever page is
     * current when they are flushed.
     */
    private Queue<PageEvent> pendingEvents = new LinkedBlockingQueue<>();

    String sessionId = UUID.randomUUID().toString();

    private Integer lastActionType = null;

    public LifecycleCallbacks(PageShowListener config) {
        this.config = config;
        prefs = com.kwai.middleware.azeroth.AzerothCore.Holder.getInstance().context.getSharedPreferences("KanasSharedPreference", Context.MODE_PRIVATE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity(activity);
        // An empty map means no activity is alive, so this creation starts the app's UI and may
        // count as a launch.
        if (pagesByActivity.size() == 0) {
            if (Kanas.Holder.INSTANCE.clientInfo.isLaunchEventEnabled() && ProcessUtils.isMainProcess(activity)) {
                ClientStat.LaunchEvent launchEvent = new ClientStat.LaunchEvent();
                final long lastBackgroundTime = Kanas.Holder.INSTANCE.lastBackgroundTime;
                // The stored background time is reset to 0 at once, so it shapes only one launch
                // event.
                Kanas.Holder.INSTANCE.lastBackgroundTime = 0L;
                // A previous background time gives cold=true with mode 1; otherwise cold=false
                // with mode 2 is reported.
                if (lastBackgroundTime > 0) {
                    launchEvent.cold = true;
                    launchEvent.mode = 1;
                    Kanas.Holder.INSTANCE.reportLaunchEvent(launchEvent);
                } else {
                    launchEvent.cold = false;
                    launchEvent.mode = 2;
                    Kanas.Holder.INSTANCE.reportLaunchEvent(launchEvent);
                }
            }
        }

        if (this.currentPage != null) {
            // flush event
            flushPendingEvents();
        } else {
            // 第一个activity，可以直接标记为pageReady
            pageReady = true;
            // With no earlier page there is nowhere to deliver queued events, so they are
            // discarded.
            pendingEvents.clear();
        }

        int hashcode = activity.hashCode();
        if (pagesByActivity.get(hashcode) == null) {
            // The new record is chained to the previous page only when that page's activity is
            // still alive.
            PageRecord prevPage = currentPage != null &&
                    pagesByActivity.get(currentPage.activityHashCode) != null
                    ? currentPage.currentRecord
                    : null;
            ActivityPageRecord pageRecord = new ActivityPageRecord(activity, prevPage, config);
            pagesByActivity.append(hashcode, pageRecord);
        } else {
            if (currentPage != null) {
                // An existing record is reused, and the outgoing page's action type is kept for
                // the next enter report.
                lastActionType = currentPage.currentRecord.getActionType();
            }
        }
        this.currentPage = pagesByActivity.get(hashcode);

        // A null showDebugView counts as enabled; only an explicit FALSE turns the overlay off.
        // The post runs after this callback returns.
        if (!Boolean.FALSE.equals(Kanas.Holder.INSTANCE.clientInfo.showDebugView())) {
            getMainHandler().post(() -> addDebugLayer(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity(activity);
        ActivityPageRecord incomingPage = pagesByActivity.get(activity.hashCode());
        // When another activity comes to the front, the outgoing page's action type is saved
        // before the switch.
        if (currentPage != incomingPage) {
            lastActionType = currentPage.currentRecord.getActionType();
            currentPage = incomingPage;
        }
        flushPendingEvents();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity(activity);
        ActivityPageRecord incomingPage = pagesByActivity.get(activity.hashCode());
        if (currentPage != incomingPage) {
            lastActionType = currentPage.currentRecord.getActionType();
            currentPage = incomingPage;
        }
        flushPendingEvents();
        ActivityPageRecord page = pagesByActivity.get(activity.hashCode());
        Integer actionType = lastActionType;
        // Enter is reported for an activity-level record, or when a pause has flagged the page; a
        // record that has never entered uses its own page type instead of the last action type.
        if (page.currentRecord instanceof ActivityPageRecord || page.isFirstEnter) {
            if (!page.currentRecord.hasEnteredOnce()) {
                actionType = Integer.valueOf(page.currentRecord.getPageType());
            }
            page.reportEnter(actionType, null, null);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // An action type is passed only when the activity is finishing, so leaving for another
        // screen carries none.
        Integer action = activity.isFinishing() ? Integer.valueOf(currentPage.currentRecord.getActionType()) : null;
        ActivityPageRecord page = pagesByActivity.get(activity.hashCode());

        // Setting this flag makes the next resume report an enter again.
        page.isFirstEnter = true;
        page.reportLeave(action);
        // Events arriving between this pause and the next start or resume are queued rather than
        // delivered.
        pageReady = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        int hashcode = activity.hashCode();
        // The record is kept in recentPages after its activity is gone.
        recentPages.put(hashcode, pagesByActivity.get(hashcode));
        pagesByActivity.remove(hashcode);
    }

    public final PageRecord getCurrentPageRecord() {
        if (currentPage != null) {
            return currentPage.currentRecord;
        }

        return null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onForeground() {
        // elapsedRealtime keeps counting during deep sleep, so background gaps include time the
        // device slept.
        foregroundTime = SystemClock.elapsedRealtime();
        usageStartTime = foregroundTime;

        boolean sessionRenewed = false;
        inForeground = true;

        long timeSinceBackground = (backgroundTime >= 0) ? usageStartTime - backgroundTime : 0;

        // For example, with a 30000 ms timeout, a background at 100000 and a foreground at 150000
        // give a gap of 50000, so a new session id is made.
        if (renewSessionEnabled && timeSinceBackground > Kanas.Holder.INSTANCE.clientInfo.getSessionTimeout()) {
            sessionRenewed = true;
            sessionId = UUID.randomUUID().toString();
            foregroundTime = SystemClock.elapsedRealtime();
        }

        // The same gap, compared with the hot-launch threshold, decides whether a non-cold launch
        // (mode 2) is reported.
        if (Kanas.Holder.INSTANCE.clientInfo.isLaunchEventEnabled()
                && timeSinceBackground > Kanas.Holder.INSTANCE.clientInfo.getHotLaunchThreshold()
                && ProcessUtils.isMainProcess(com.kwai.middleware.azeroth.AzerothCore.Holder.getInstance().context)) {
            ClientStat.LaunchEvent launchEvent = new ClientStat.LaunchEvent();
            launchEvent.cold = false;
            launchEvent.mode = 2;
            Kanas.Holder.INSTANCE.reportLaunchEvent(launchEvent);
        }
        Kanas.Holder.INSTANCE.onAppForeground(sessionRenewed);

        startSnapshotTimer();

        final ClientInfo clientInfo = Kanas.Holder.INSTANCE.clientInfo;
        if (clientInfo.isPeriodicReportEnabled() && ProcessUtils.isMainProcess(com.kwai.middleware.azeroth.AzerothCore.Holder.getInstance().context)) {
            // The old timer is cancelled first so only one periodic flush runs; the first tick
            // comes after 5000 ms, then one every interval, and errors are ignored.
            cancelTimer();
            timerTask = Observable.interval(5000L, clientInfo.getPeriodicReportInterval(),
                    TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io()).subscribe(LifecycleCallbacks::flushAppStats, Functions.emptyConsumer());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onBackground() {
        // A snapshot in flight is disposed before the final report so it cannot write storage
        // after it is cleared below.
        backgroundTime = SystemClock.elapsedRealtime();

        if (Kanas.Holder.INSTANCE.clientInfo.isAppUsageEnabled() && ProcessUtils.isMainProcess(com.kwai.middleware.azeroth.AzerothCore.Holder.getInstance().context)) {
            if (snapshotTask != null && !snapshotTask.isDisposed()) {
                snapshotTask.dispose();
            }

            // Only the time since the last snapshot is added to the stored snapshot total: with
            // 60000 stored and the last snapshot 15000 ms before going to the background, 75000 is
            // reported.
            long sessionDuration = backgroundTime - usageStartTime;
            long duration = AppUsageStorage.Holder.getInstance().getSnapshotDuration() + sessionDuration;
            Kanas.Holder.INSTANCE.reportAppUsage(duration, currentPage.currentRecord);
            AppUsageStorage.Holder.getInstance().clearSnapshot();
        }

        inForeground = false;

        Kanas.Holder.INSTANCE.handler.removeMessages(Kanas.MSG_FLUSH_STATS);
        long currentTime = SystemClock.elapsedRealtime();
        // Keeps the time still left until the next planned snapshot, clamped at 0; next at 120000
        // and now at 100000 leaves 20000.
        Kanas.Holder.INSTANCE.snapshotDelay = Math.max(Kanas.Holder.INSTANCE.nextSnapshotTime - currentTime, 0);
        cancelTimer();
    }

    final void startSnapshotTimer() {
        if (Kanas.Holder.INSTANCE.clientInfo.isAppUsageEnabled() && ProcessUtils.isMainProcess(com.kwai.middleware.azeroth.AzerothCore.Holder.getInstance().context)) {
            // Requires a positive interval and a start time set by onForeground; any earlier
            // snapshot timer is disposed so only one runs.
            if (Kanas.Holder.INSTANCE.clientInfo.getAppUsageSnapshotInterval() > 0 && usageStartTime >= 0) {
                if (snapshotTask != null && !snapshotTask.isDisposed()) {
                    snapshotTask.dispose();
                }
                snapshotTask = Observable.interval(Kanas.Holder.INSTANCE.clientInfo.getAppUsageSnapshotInterval(), TimeUnit.MILLISECONDS)
                        .doOnNext(this::reportSnapshot)
                        .subscribeOn(Schedulers.io()).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
            }
        }
    }

    /**
     * Runs on an io thread at each interval tick. It adds the time since usageStartTime to the
     * stored total, moves usageStartTime to now, and stores both the total and a Base64-encoded
     * report event with commit, which writes before returning.
     */
    private void reportSnapshot(Long tick) {
        long currentTime = SystemClock.elapsedRealtime();
        long sessionDuration = currentTime - usageStartTime;
        long duration = AppUsageStorage.Holder.getInstance().getSnapshotDuration() + sessionDuration;
        usageStartTime = currentTime;

        Kanas kanasGlobals = Kanas.Holder.INSTANCE;
        PageRecord pageRecord = currentPage.currentRecord;

        ClientLog.ReportEvent event = kanasGlobals.eventBuilder.buildReportEvent(null);
        event.statPackage = new ClientStat.StatPackage();
        event.statPackage.appUsageStatEvent = kanasGlobals.buildAppUsageEvent(duration, pageRecord);
        event.sessionId = sessionId;

        AppUsageStorage.Holder.getInstance().edit().putLong("app_usage_snapshot_duration", duration)
                .putString("app_usage_snapshot", Base64.encodeToString(MessageNano.toByteArray(event), Base64.DEFAULT)).commit();
    }

    private void cancelTimer() {
        if (timerTask != null && !timerTask.isDisposed()) {
            timerTask.dispose();
        }
    }

    private static void flushAppStats(Long tick) {
        Kanas.Holder.INSTANCE.flushAppStats();
    }

    public final void enqueueEvent(PageEvent pageEvent) {
        // Until a page is ready the event waits; once one is ready it goes straight to the current
        // page and the debug view is refreshed.
        if (!pageReady) {
            // 页面未就绪时，事件放入pendingEvents中等待，直到page ready时处理
            pendingEvents.add(pageEvent);
        } else {
            currentPage.onPageEvent(pageEvent);
            postDebugUpdate();
        }
    }

    private void flushPendingEvents() {
        // Ready is set before draining so events enqueued from now on go straight to the page.
        pageReady = true;
        while (pendingEvents.size() > 0) {
            currentPage.onPageEvent(pendingEvents.remove());
        }
        postDebugUpdate();
    }

    private static void addDebugLayer(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;
        View view = activity.getWindow().getDecorView();
        if (view == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) view;
        com.kwai.kanas.debug.DebugInfoView debugView = new com.kwai.kanas.debug.DebugInfoView(activity);
        decorView.addView(debugView);
        // The id lets refreshDebugLayer find this view again later.
        debugView.setId(R.id.kanas_debug_layout_page_info);
        debugView.bringToFront();
    }

    private void postDebugUpdate() {
        if (Boolean.FALSE.equals(Kanas.Holder.INSTANCE.clientInfo.showDebugView())) {
            return;
        }
        getMainHandler().post(this::refreshDebugLayer);
    }

    private void refreshDebugLayer() {
        // The activity is reached through a weak reference, so a destroyed activity is not kept
        // alive, and finishing activities are skipped.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null || activity.isFinishing())
            return;
        View view = activity.getWindow().getDecorView();
        if (view == null) {
            return;
        }
        com.kwai.kanas.debug.DebugInfoView debugView = (com.kwai.kanas.debug.DebugInfoView) view.findViewById(R.id.kanas_debug_layout_page_info);
        if (debugView != null) {
            debugView.refresh();
        }
    }

    /**
     * Created lazily and reused, so every debug update is posted to the main looper.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void trackActivity(Activity activity) {
        Activity currentActivity = activityRef == null ? null : activityRef.get();
        // The reference is replaced when it was cleared or points at another activity, so it
        // follows the activity with the latest callback.
        if (currentActivity == null || currentActivity != activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
}
