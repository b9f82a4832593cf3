/*
 * Counts started activities to find when the app has any visible activity. The heartbeat is
 * switched on at the first start and off at the last stop. At both points the tracker also posts a
 * FlagHolder carrying true or false on the default EventBus, and registers or unregisters the
 * shared HeartbeatManager there.
 */
package com.kwai.imsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.kwai.imsdk.internal.model.FlagHolder;

import org.greenrobot.eventbus.EventBus;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities between onActivityStarted and onActivityStopped. When moving from activity
     * A to B, B starts before A stops, so the count stays above zero.
     */
    private int activityCount;
    final HeartbeatManager heartbeatManager;

    ActivityLifecycleTracker(HeartbeatManager heartbeatManager) {
        this.heartbeatManager = heartbeatManager;
        activityCount = 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityCount++;

        if (1 == activityCount) {
            // EventBus throws if the same subscriber is registered twice, so registration is
            // checked first.
            if (!EventBus.getDefault().isRegistered(heartbeatManager)) {
                EventBus.getDefault().register(heartbeatManager);
            }

            EventBus.getDefault().post(new FlagHolder(true));

            heartbeatManager.startHeartbeat();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityCount--;

        if (0 == activityCount) {
            if (EventBus.getDefault().isRegistered(heartbeatManager)) {
                EventBus.getDefault().unregister(heartbeatManager);
            }

            EventBus.getDefault().post(new FlagHolder(false));

            heartbeatManager.stopHeartbeat();
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
