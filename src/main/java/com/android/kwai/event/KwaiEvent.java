/*
 * Process-wide singleton that fans analytics calls out to three delegates (AppsFlyer, Firebase,
 * Kanas) and sets up the shared log pipeline. initialize must run first and only once: it stores
 * the Config, initializes each delegate, then fills the LogManager singleton's fields, registers
 * the battery receiver, starts a background handler thread, binds LogService, and finally
 * initializes RealShowEventReporter and QualityManager. Identity and page calls go to all three
 * delegates unconditionally, while trackEvent checks a Config flag for each delegate. Config
 * gathers the settings the delegates and log classes read into one interface.
 */
package com.android.kwai.event;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import cn.elnenia.android.lib.BaseApplication;

import com.android.kwai.event.impl.IEventDelegate;
import com.android.kwai.event.impl.appsflyer.AppsFlyerDelegate;
import com.android.kwai.event.impl.firebase.FirebaseDelegate;
import com.android.kwai.event.impl.kanas.KanasDelegate;
import com.android.kwai.event.impl.quality.IQualityConfiguration;
import com.android.kwai.event.impl.quality.Quality;
import com.android.kwai.event.impl.quality.QualityManager;
import com.android.kwai.event.impl.superset.SupersetLegacy;
import com.kwai.kanas.config.KanasConfig;
import com.velbeno.gifshow.log.device.DeviceInfoCollector;
import com.velbeno.gifshow.log.realshow.RealShowEventReporter;
import com.velbeno.gifshow.log.realshow.RealShowFilterProvider;
import com.velbeno.gifshow.log.realshow.UploadFilter;
import com.velbeno.gifshow.log.LogFilter;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.LogRecord2;
import com.velbeno.gifshow.log.service.LogService;

import java.util.Map;

public class KwaiEvent implements IEventDelegate {

    /**
     * Set by initialize and read by trackEvent; it is null until then, so calling trackEvent
     * before initialize throws NullPointerException.
     */
    private Config mConfig;

    // second level delegate
    private AppsFlyerDelegate mAppsFlyerDelegate = new AppsFlyerDelegate();
    private FirebaseDelegate mFirebaseDelegate = new FirebaseDelegate();
    private KanasDelegate mKanasDelegate = new KanasDelegate();

    private KwaiEvent() {
    }

    /**
     * Holder idiom: the JVM creates _This when InstanceHolder is first initialized, on the first
     * getIns call, and class initialization is thread-safe, so every caller gets the same
     * instance.
     */
    public static KwaiEvent getIns() {
        return InstanceHolder._This;
    }

    @Override
    public void initialize(BaseApplication application, boolean isDebug, Config config) {
        // mConfig is replaced before any delegate runs; if AppsFlyer's base check throws
        // AssertionError on a second call or outside the main process, the new config stays in
        // place but nothing after it runs.
        this.mConfig = config;

        mAppsFlyerDelegate.initialize(application, isDebug, config);
        mFirebaseDelegate.initialize(application, isDebug, config);
        mKanasDelegate.initialize(application, isDebug, config);

        // LogManager.config is a static field while context, deviceInfoCollector and handler are
        // set on the instance; the collector must be assigned before the next step reads its
        // batteryReceiver.
        LogManager productLogManager = LogManager.getInstance();
        LogManager.config = config;
        productLogManager.context = application;
        productLogManager.deviceInfoCollector = new DeviceInfoCollector(application, config);
        // The sticky battery broadcast arrives at once and gives the first device reading.
        application.registerReceiver(productLogManager.deviceInfoCollector.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // log work runs on its own background thread
        HandlerThread logThread = new HandlerThread("log-manager");
        logThread.start();
        // Work posted to this handler runs on the log-manager thread, off the main thread; the
        // thread is not quit anywhere in this class.
        productLogManager.handler = new Handler(logThread.getLooper());
        // BIND_AUTO_CREATE starts LogService if needed; the connection's callbacks arrive
        // asynchronously, not before initialize returns.
        application.bindService(new Intent(application, LogService.class),
                productLogManager.serviceConnection, Context.BIND_AUTO_CREATE);
        RealShowEventReporter.getInstance().init(application, config);
        QualityManager.getInstance().init(application, isDebug, config);
    }

    @Override
    public void setUserId(String userId) {
        // Unlike trackEvent, user, device and page updates ignore the enable flags and reach all
        // three delegates.
        mAppsFlyerDelegate.setUserId(userId);
        mFirebaseDelegate.setUserId(userId);
        mKanasDelegate.setUserId(userId);
    }

    @Override
    public void setDeviceId(String deviceId) {
        mAppsFlyerDelegate.setDeviceId(deviceId);
        mFirebaseDelegate.setDeviceId(deviceId);
        mKanasDelegate.setDeviceId(deviceId);
    }

    @Deprecated
    @Override
    public void trackEvent(String eventName, Map<String, Object> eventParams) {
        // Each flag is checked independently on every call: with only enableKanasTrack true the
        // event reaches mKanasDelegate alone, and with all three false it is dropped.
        if (mConfig.enableAppsFlyerTrack()) {
            mAppsFlyerDelegate.trackEvent(eventName, eventParams);
        }
        if (mConfig.enableFirebaseTrack()) {
            mFirebaseDelegate.trackEvent(eventName, eventParams);
        }
        if (mConfig.enableKanasTrack()) {
            mKanasDelegate.trackEvent(eventName, eventParams);
        }
    }

    @Override
    public void setCurrentPage(String pageName) {
        mAppsFlyerDelegate.setCurrentPage(pageName);
        mFirebaseDelegate.setCurrentPage(pageName);
        mKanasDelegate.setCurrentPage(pageName);
    }

    /**
     * Returns a fresh SupersetLegacy on each call, as quality() does with Quality; the facade
     * keeps no reference to either.
     */
    public SupersetLegacy legacy() {
        return new SupersetLegacy();
    }

    public Quality quality() {
        return new Quality();
    }

    /**
     * 配置聚合接口
     */
    public interface Config extends IQualityConfiguration, KanasConfig, LogRecord2, RealShowFilterProvider {

        boolean enableAppsFlyerTrack();

        boolean enableFirebaseTrack();

        boolean enableKanasTrack();

        String getAppName();

        int getEnvironment();

        String getChannel();

        int getProductCode();

        int getPlatformCode();

        Map<String, String> getEventParams();

        LogFilter createLogFilter();

        long getLogSendIntervalMillis();

        long getSessionTimeoutMillis();

        int getMaxUploadCount();

        Long getMaxCacheCount();

        UploadFilter createRealShowFilter();

        // LogRecord2 and RealShowFilterProvider read the settings above under these names.

        @Override
        default int getAppId() {
            return getProductCode();
        }

        @Override
        default int getPlatform() {
            return getPlatformCode();
        }

        @Override
        default int getEventType() {
            return getEnvironment();
        }

        @Override
        default Map<String, String> getExtras() {
            return getEventParams();
        }

        @Override
        default LogFilter getSendGate() {
            return createLogFilter();
        }

        @Override
        default long getSendDelayMs() {
            return getLogSendIntervalMillis();
        }

        /**
         * Here the names differ most: the session timeout serves as the retry interval, and below
         * the max cache count serves as the max log id, so changing either setting changes both
         * roles.
         */
        @Override
        default long getRetryIntervalMs() {
            return getSessionTimeoutMillis();
        }

        @Override
        default int getMaxRetries() {
            return getMaxUploadCount();
        }

        @Override
        default Long getMaxLogId() {
            return getMaxCacheCount();
        }

        @Override
        default UploadFilter getUploadFilter() {
            return createRealShowFilter();
        }

        /** No last log id is kept; LogManager sends 0. */
        @Override
        default Long getLastLogId() {
            return null;
        }

        /** No page is known at this level; LogManager sends "". */
        @Override
        default String getPage() {
            return null;
        }

        /**
         * Returns null like getLastLogId and getPage, so no session id is supplied at this level.
         */
        @Override
        default String getSessionId() {
            return null;
        }
    }

    static final class InstanceHolder {
        private static final KwaiEvent _This = new KwaiEvent();

        private InstanceHolder() {
        }
    }

}
