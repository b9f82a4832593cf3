/*
 * Drives a legacy click event through the service and sender and checks the stored row and the
 * uploaded batches. Both loopers involved are idled by hand, the manager's first and then the
 * sender's, so each step runs in order and only when the test lets it. Delayed uploads run only
 * when the sender's looper clock is moved with idleFor. LoggingTestEnv collects each batch, and
 * its acceptLegacy flag decides whether a batch is accepted.
 */
package com.velbeno.gifshow.log.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.LoggingTestEnv;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.db.greendao.LogDatabase;
import com.velbeno.gifshow.log.db.greendao.LogRecordDao;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/**
 * A legacy event goes logger → LogManager → LogService (bound) → kwai_log.db → LogSender → the
 * app's LogFilter. The system's binding of LogService is played by handing its binder to
 * LogManager's ServiceConnection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTestEnv.App.class)
public class LegacyLogTest {
    private LogService service;
    private LogRecordDao dao;
    private Looper senderLooper;

    @Before
    public void setUp() throws Exception {
        LoggingTestEnv.init();
        service = Robolectric.buildService(LogService.class).create().get();
        LogManager.getInstance().serviceConnection.onServiceConnected(
                new ComponentName(service, LogService.class), service.onBind(new Intent()));
        // Kept so the tests can move the sender's clock, which is what releases its delayed
        // uploads.
        senderLooper = service.sender.handler.getLooper();
        dao = LogDatabase.getInstance(service).logRecordDao;
        // Clears stored records so the counts below start from zero.
        dao.deleteAll();
    }

    @After
    public void tearDown() {
        // Ends the binding made in setUp before the environment is torn down.
        LogManager.getInstance().serviceConnection.onServiceDisconnected(null);
        LoggingTestEnv.tearDown();
    }

    private void logClick() {
        KwaiEvent.getIns().legacy().clickEvent().type(1).urlPackagePage(4).elementPackageName("share_button").log();
        // The manager's looper hands the event on first, then the sender's looper handles what
        // that produced; idle runs only tasks already due, so no delayed upload happens here.
        shadowOf(LogManager.getInstance().handler.getLooper()).idle();
        shadowOf(senderLooper).idle();
    }

    @Test
    public void clickEventIsStoredThenUploadedInABatchAndDeleted() {
        logClick();
        // Stored but not yet sent: the upload waits for the sender's clock to move.
        assertEquals(1, dao.count());
        assertTrue(LoggingTestEnv.legacyBatches.isEmpty());

        // Ten seconds of the sender's clock let the first upload run.
        shadowOf(senderLooper).idleFor(Duration.ofSeconds(10));

        assertEquals(1, LoggingTestEnv.legacyBatches.size());
        LogProto.LogEvent event = LoggingTestEnv.legacyBatches.get(0).events[0];
        assertEquals("share_button", event.eventPackage.clickEvent.elementPackage.name);
        assertEquals(4, event.eventPackage.clickEvent.urlPackage.page);
        assertEquals(42L, event.commonPackage.clientInfo.userId);
        assertEquals("a", event.commonPackage.params[0].value);
        assertEquals(0, dao.count());
    }

    @Test
    public void rejectedBatchIsKeptAndRetriedUntilAccepted() {
        LoggingTestEnv.acceptLegacy = false;
        logClick();
        // At 10 s the first send is rejected and the row stays.
        shadowOf(senderLooper).idleFor(Duration.ofSeconds(10));
        assertEquals(1, LoggingTestEnv.legacyBatches.size());
        assertEquals(1, dao.count());

        // 4 s more bring a retry, again rejected, so a retry comes within 4 s of a failed send.
        shadowOf(senderLooper).idleFor(Duration.ofSeconds(4));
        assertEquals(2, LoggingTestEnv.legacyBatches.size());
        assertEquals(1, dao.count());

        LoggingTestEnv.acceptLegacy = true;
        // 8 s more bring the third send, now accepted, and the row is deleted: 22 s of sender time
        // in all.
        shadowOf(senderLooper).idleFor(Duration.ofSeconds(8));
        assertEquals(3, LoggingTestEnv.legacyBatches.size());
        assertEquals(0, dao.count());
    }
}
