/* Stand-in for the AppsFlyer SDK (ad attribution service, not rebuilt): plain, called members only. */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the dev key, ids and the in-app events it is given, in memory, instead of sending them
 * to AppsFlyer. Events tracked before init and startTracking are dropped, as the SDK would not
 * send them. There is no attribution, so the conversion listener is never called.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private boolean started;
    private boolean collectAndroidId = true;
    private String androidId;
    private String customerUserId;
    private String uninstallToken;
    private final List<Map.Entry<String, Map<String, Object>>> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    /**
     * Keeps only the key. The context and the listener are ignored, whereas the SDK would register
     * the listener to receive conversion data.
     */
    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        // Only sets a flag, whereas the SDK would report the app launch to AppsFlyer here.
        started = devKey != null;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (!started) {
            return;
        }
        Map<String, Object> values = eventValues == null ? new HashMap<>() : new HashMap<>(eventValues);
        events.add(new java.util.AbstractMap.SimpleImmutableEntry<>(eventName, values));
    }

    /**
     * The events tracked so far, oldest first: what the SDK would have sent.
     */
    public synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /**
     * Keeps the push token the SDK would send for uninstall tracking.
     */
    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public String getUninstallToken() {
        return uninstallToken;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }
}
