package com.kwai.kanas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.kwai.event.LoggingTestEnv;
import com.kuaishou.protobuf.log.nano.ClientLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTestEnv.App.class)
public class KanasTest {

    @Before
    public void setUp() throws Exception {
        LoggingTestEnv.init();
    }

    @After
    public void tearDown() {
        LoggingTestEnv.tearDown();
    }

    private static ClientLog.ReportEvent uploaded(java.util.function.Predicate<ClientLog.ReportEvent> match) {
        synchronized (LoggingTestEnv.kanasUploads) {
            for (ClientLog.ReportEvent event : LoggingTestEnv.kanasUploads) {
                if (match.test(event)) {
                    return event;
                }
            }
        }
        return null;
    }

    private static boolean isLaunch(ClientLog.ReportEvent event) {
        return event.statPackage != null && event.statPackage.launchEvent != null;
    }

    private static boolean isActivityEnter(ClientLog.ReportEvent event) {
        return event.eventPackage != null && event.eventPackage.showEvent != null
                && event.eventPackage.showEvent.action == 1
                && "android.app.Activity".equals(event.eventPackage.showEvent.urlPackage.page);
    }

    @Test
    public void firstActivityReportsAColdLaunchAndAPageEnterThatReachTheUpload() throws Exception {
        // Kanas watches the Application KwaiEvent was initialized with; an activity of a later
        // test's Application is announced to it the same way.
        Application application = RuntimeEnvironment.getApplication();
        Kanas kanas = Kanas.Holder.INSTANCE;
        if (application != LoggingTestEnv.app) {
            application.registerActivityLifecycleCallbacks(kanas.lifecycleCallbacks);
        }
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        try {
            LoggingTestEnv.fireKanasUploadTimers();
            LoggingTestEnv.await(() -> uploaded(KanasTest::isLaunch) != null && uploaded(KanasTest::isActivityEnter) != null);

            ClientLog.ReportEvent launch = uploaded(KanasTest::isLaunch);
            assertNotNull(launch);
            assertTrue(launch.statPackage.launchEvent.cold);
            assertEquals(1, launch.statPackage.launchEvent.mode);
            ClientLog.ReportEvent enter = uploaded(KanasTest::isActivityEnter);
            assertNotNull(enter);
            assertEquals(10, enter.eventPackage.showEvent.type);
            assertEquals("did-1", enter.commonPackage.identityPackage.deviceId);
            assertEquals(kanas.lifecycleCallbacks.sessionId, enter.sessionId);
        } finally {
            activity.pause().stop().destroy();
            application.unregisterActivityLifecycleCallbacks(kanas.lifecycleCallbacks);
        }
    }
}
