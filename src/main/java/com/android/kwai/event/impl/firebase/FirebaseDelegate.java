/*
 * Forwards the app's analytics calls to Firebase Analytics. initialize fetches the analytics
 * instance, enables collection and sets the session limits, and after that user id, device id,
 * events and current screen are passed straight through to it. initialize must run before any
 * other method, because each of them dereferences mFirebaseAnalytics.
 */
package com.android.kwai.event.impl.firebase;

import android.os.Bundle;

import cn.elnenia.android.lib.BaseApplication;
import cn.elnenia.android.lib.activity.ActivityStack;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.AbsEventDelegate;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FirebaseDelegate extends AbsEventDelegate {
    /**
     * Ten seconds held in milliseconds (10000), the unit passed to setMinimumSessionDuration.
     */
    private static final long MIN_SESSION_DURATION = TimeUnit.SECONDS.toMillis(10);
    /**
     * Thirty minutes in milliseconds (1800000).
     */
    private static final long SESSION_TIMEOUT_DURATION = TimeUnit.MINUTES.toMillis(30);
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void initialize(BaseApplication application, boolean debug, KwaiEvent.Config config) {
        super.initialize(application, debug, config);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setMinimumSessionDuration(MIN_SESSION_DURATION);
        mFirebaseAnalytics.setSessionTimeoutDuration(SESSION_TIMEOUT_DURATION);
        // The device id is stored as a user property under the same key that setDeviceId
        // overwrites later.
        mFirebaseAnalytics.setUserProperty("deviceId", config.getDeviceId());
    }

    @Override
    public void setUserId(String uid) {
        mFirebaseAnalytics.setUserId(uid);
    }

    @Override
    public void setDeviceId(String deviceId) {
        mFirebaseAnalytics.setUserProperty("deviceId", deviceId);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> attrs) {
        // Attributes are turned into a Bundle by the inherited mapToBundle before logging.
        Bundle bundle = mapToBundle(attrs);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void setCurrentPage(String code) {
        // The code string becomes the screen name, and the screen class override is left null.
        mFirebaseAnalytics.setCurrentScreen(ActivityStack.takeInstance(), code, null);
    }
}
