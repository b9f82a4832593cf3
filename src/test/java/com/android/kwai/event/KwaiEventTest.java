/*
 * Sends custom events through KwaiEvent and checks which of the Firebase, AppsFlyer and Kanas
 * delegates received them, according to TestConfig's flags. LoggingTestEnv sets up the shared
 * KwaiEvent before each test and removes the Rx scheduler hook after it. The flags are read at
 * each trackEvent, so flipping them in the middle of a test changes where the next event goes.
 */
package com.android.kwai.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kuaishou.protobuf.log.nano.ClientLog;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTestEnv.App.class)
public class KwaiEventTest {

    @Before
    public void setUp() throws Exception {
        LoggingTestEnv.init();
    }

    @After
    public void tearDown() {
        LoggingTestEnv.tearDown();
    }

    @Test
    public void trackEventReachesOnlyTheDelegatesItsFlagsEnable() throws Exception {
        LoggingTestEnv.firebaseTrack = true;
        LoggingTestEnv.kanasTrack = true;
        // The nanoTime suffix keeps this name apart from events that earlier tests recorded in the
        // same process.
        String name = "share_done_" + System.nanoTime();
        KwaiEvent.getIns().trackEvent(name, Collections.singletonMap("count", 2));

        Bundle logged = firebaseEvent(name);
        // The integer 2 is logged as the string "2", and Kanas also gets it as a JSON string
        // value.
        assertEquals("2", logged.getString("count"));
        assertFalse(appsFlyerTracked(name));
        // Kanas uploads only when its timer fires, so the test clock is moved forward and the mock
        // log server's records are then polled.
        LoggingTestEnv.fireKanasUploadTimers();
        LoggingTestEnv.await(() -> kanasCustomEvent(name) != null);
        assertEquals("{\"count\":\"2\"}", kanasCustomEvent(name).statPackage.customStatEvent.value);

        LoggingTestEnv.appsFlyerTrack = true;
        LoggingTestEnv.firebaseTrack = false;
        LoggingTestEnv.kanasTrack = false;
        String second = "share_done_" + System.nanoTime();
        KwaiEvent.getIns().trackEvent(second, Collections.singletonMap("count", 3));

        assertTrue(appsFlyerTracked(second));
        assertEquals(null, firebaseEvent(second));
    }

    /**
     * Returns the first logged bundle with this event name, or null.
     */
    private static Bundle firebaseEvent(String name) {
        for (Map.Entry<String, Bundle> event : FirebaseAnalytics.getInstance(LoggingTestEnv.app).getLoggedEvents()) {
            if (event.getKey().equals(name)) {
                return event.getValue();
            }
        }
        return null;
    }

    private static boolean appsFlyerTracked(String name) {
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().getTrackedEvents()) {
            if (event.getKey().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locks the synchronized list while iterating, because the server's dispatcher thread may add
     * events at the same time.
     */
    private static ClientLog.ReportEvent kanasCustomEvent(String key) {
        synchronized (LoggingTestEnv.kanasUploads) {
            for (ClientLog.ReportEvent event : LoggingTestEnv.kanasUploads) {
                if (event.statPackage != null && event.statPackage.customStatEvent != null
                        && event.statPackage.customStatEvent.key.equals(key)) {
                    return event;
                }
            }
        }
        return null;
    }
}
