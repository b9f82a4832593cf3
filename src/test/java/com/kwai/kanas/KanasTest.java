/*
 * Checks that tracked events reach the backend replacement, and that events from a failed upload
 * are kept and sent with the next one. Upload timers run on the computation scheduler, which is
 * swapped for a TestScheduler, so they fire only when fireUploadTimers advances virtual time. The
 * home service is stopped and then restarted on the same port to make the first upload fail.
 */
package com.kwai.kanas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.kwai.event.KwaiEvent;
import com.kwai.kanas.upload.UploadManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.HomeSeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;

/** Kanas as the app's start sets it up: its batches go to the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class KanasTest {
    /**
     * Virtual clock for every computation-scheduler timer; its time stands still unless advanced.
     */
    private final TestScheduler time = new TestScheduler();

    @After
    public void tearDown() {
        // Restores the real computation scheduler so the timers of later tests run again.
        RxJavaPlugins.setComputationSchedulerHandler(null);
        BackendServer.stop();
    }

    /** Lets the upload timers fire: waits for the upload thread to have subscribed them, then moves past their 10 s. */
    private void fireUploadTimers() throws InterruptedException {
        CountDownLatch drained = new CountDownLatch(1);
        // The latch counts down only when the upload scheduler runs this task; an await that
        // returns false after 5 s fails the test.
        UploadManager.getInstance().scheduler.scheduleDirect(drained::countDown);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        time.advanceTimeBy(10, TimeUnit.SECONDS);
    }

    @Test
    public void eventsAreUploadedToTheBackendAndAFailedUploadIsSentWithTheNextBatch() throws Exception {
        // Installed first, before any event is tracked, so no upload timer lands on the real
        // clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        Kanas kanas = Kanas.Holder.INSTANCE;
        // Stopping the home service makes the first upload fail; the returned port lets it come
        // back at the same address.
        int port = HomeSeed.stop();
        KwaiEvent.getIns().trackEvent("share_done", Collections.singletonMap("count", 2));
        fireUploadTimers();
        int kept = kanas.storage.getPendingEvents().length;
        assertTrue(kept > 0);

        HomeSeed.restart(port);
        KwaiEvent.getIns().trackEvent("share_done", Collections.singletonMap("count", 3));
        fireUploadTimers();
        AppTestApplication.waitFor(() -> kanas.storage.getPendingEvents().length == 0);
        assertEquals(0, kanas.storage.getPendingEvents().length);
        // The kept events plus the one tracked after the restart, e.g. 1 kept gives 2 entries.
        assertEquals(kept + 1, BackendServer.store().logEntries("kanas"));
    }
}
