/*
 * Checks the real-show pipeline end to end: events logged through KwaiEvent are stored, then sent
 * as one Base64 protobuf body grouped by llsid, then deleted once accepted. LoggingTestEnv records
 * each body sent, and its acceptRealShow flag decides whether a send is accepted. The tests poll
 * that list of bodies and the DAO's row count with await.
 */
package com.velbeno.gifshow.log.realshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.LoggingTestEnv;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.realshow.log.nano.RealShowProto;
import com.velbeno.gifshow.log.db.greendao.LogDatabase;
import com.velbeno.gifshow.log.db.greendao.RealShowEventDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTestEnv.App.class)
public class RealShowEventReporterTest {
    private RealShowEventDao dao;

    @Before
    public void setUp() throws Exception {
        LoggingTestEnv.init();
        dao = LogDatabase.getInstance(LoggingTestEnv.app).realShowEventDao;
        // Clears stored events so the counts below start from zero.
        dao.deleteAll();
    }

    @After
    public void tearDown() {
        LoggingTestEnv.tearDown();
    }

    private static void show(long llsid, long photoId) {
        KwaiEvent.getIns().legacy().realShowEvent().llsid(llsid).photoId(photoId).log();
    }

    /** llsid to the photo ids of its items, from one Base64 RealShowPackage. */
    private static Map<Long, List<Long>> groups(String body) throws Exception {
        // The body is one Base64 string without line breaks; decoding it gives the RealShowPackage
        // bytes.
        RealShowProto.RealShowPackage realShowPackage =
                MessageNano.mergeFrom(new RealShowProto.RealShowPackage(), Base64.decode(body, Base64.NO_WRAP));
        // A TreeMap keeps llsids ascending, so toString is stable, e.g. {7=[1, 2], 8=[3]}; a
        // repeated llsid would keep only its last group.
        Map<Long, List<Long>> groups = new TreeMap<>();
        for (RealShowProto.RealShowGroup group : realShowPackage.groups) {
            List<Long> photoIds = new ArrayList<>();
            for (RealShowProto.RealShowItem item : group.items) {
                // Photo ids stay in the order of the group's items.
                photoIds.add(item.photoId);
            }
            groups.put(group.llsid, photoIds);
        }
        return groups;
    }

    @Test
    public void threeEventsAreSentGroupedByLlsidAndDeleted() throws Exception {
        show(7, 1);
        show(8, 3);
        show(7, 2);
        // Waits both for the single body and for the rows to be gone, since deletion follows the
        // send.
        LoggingTestEnv.await(() -> LoggingTestEnv.realShowBodies.size() == 1 && dao.count() == 0);

        assertEquals(1, LoggingTestEnv.realShowBodies.size());
        // The events (7,1), (8,3), (7,2) arrive as two groups: 7 with photos 1 and 2 in logged
        // order, and 8 with 3.
        assertEquals("{7=[1, 2], 8=[3]}", groups(LoggingTestEnv.realShowBodies.get(0)).toString());
        assertEquals(0, dao.count());
    }

    @Test
    public void rejectedEventsAreKeptAsDelayedAndGoFirstInTheNextBatch() throws Exception {
        LoggingTestEnv.acceptRealShow = false;
        show(7, 1);
        show(7, 2);
        show(7, 3);
        LoggingTestEnv.await(() -> LoggingTestEnv.realShowBodies.size() == 1);
        // A rejected send leaves all three rows, now flagged as delayed.
        LoggingTestEnv.await(() -> dao.queryBuilder().where(RealShowEventDao.Properties.IsDelayLog.eq(true)).count() == 3);
        assertEquals(3, dao.count());

        LoggingTestEnv.acceptRealShow = true;
        show(9, 4);
        // The next send holds only the delayed group {7=[1, 2, 3]}, while the event with llsid 9
        // stays stored as the one row left.
        LoggingTestEnv.await(() -> LoggingTestEnv.realShowBodies.size() == 2 && dao.count() == 1);

        assertEquals("{7=[1, 2, 3]}", groups(LoggingTestEnv.realShowBodies.get(1)).toString());
        assertEquals(1, dao.count());
        assertTrue(dao.loadAll().get(0).llsid == 9);
    }
}
