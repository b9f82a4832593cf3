/*
 * Logs net quality records through KwaiEvent and checks both its QualityDatabase and the recorded
 * quality sends. setUp runs the shared LoggingTestEnv.init and empties the DAO, so records left by
 * earlier tests do not count. Each test then polls with await, because the stored count changes
 * after log() has returned.
 */
package com.android.kwai.event.impl.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.LoggingTestEnv;
import com.android.kwai.event.impl.quality.net.NetCostInfo;
import com.kwai.android.quality.db.NetCostInfoDao;
import com.kwai.android.quality.db.QualityDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LoggingTestEnv.App.class)
public class QualityManagerTest {
    private NetCostInfoDao dao;

    @Before
    public void setUp() throws Exception {
        LoggingTestEnv.init();
        dao = QualityDatabase.getInstance(LoggingTestEnv.app).netCostInfoDao;
        dao.deleteAll();
    }

    @After
    public void tearDown() {
        LoggingTestEnv.tearDown();
    }

    private static void log(String url) {
        NetCostInfo info = new NetCostInfo();
        // Only the URL and the response code 200 are set; every other field keeps NetCostInfo's
        // defaults.
        info.mRequestUrl = url;
        info.mResponseCode = 200;
        KwaiEvent.getIns().quality().netQuality().log(info);
    }

    @Test
    public void recordsAreStoredAndSentOnceTheCountLimitIsReached() throws Exception {
        log("http://127.0.0.1/rest/a");
        log("http://127.0.0.1/rest/b");
        LoggingTestEnv.await(() -> dao.count() == 2);
        assertEquals(2, dao.count());
        // Two records are below the limit of 3, so nothing has been sent yet.
        assertTrue(LoggingTestEnv.qualityBatches.isEmpty());

        // The third record reaches QUALITY_LIMIT (3), so all three are sent as one batch in
        // logging order and removed from the database.
        log("http://127.0.0.1/rest/c");
        LoggingTestEnv.await(() -> LoggingTestEnv.qualityBatches.size() == 1 && dao.count() == 0);

        assertEquals(1, LoggingTestEnv.qualityBatches.size());
        assertEquals(LoggingTestEnv.QUALITY_LIMIT, LoggingTestEnv.qualityBatches.get(0).size());
        assertEquals("http://127.0.0.1/rest/a", LoggingTestEnv.qualityBatches.get(0).get(0).mRequestUrl);
        assertEquals("http://127.0.0.1/rest/c", LoggingTestEnv.qualityBatches.get(0).get(2).mRequestUrl);
        assertEquals(0, dao.count());
    }

    @Test
    public void blacklistedUrlIsNotStoredWhateverItsQuery() throws Exception {
        // The query ?ts=1 does not stop the blacklist match, so only the second record is stored.
        log(LoggingTestEnv.BLACKLISTED_URL + "?ts=1");
        log("http://127.0.0.1/rest/a");
        LoggingTestEnv.await(() -> dao.count() == 1);

        assertEquals(1, dao.count());
        assertEquals("http://127.0.0.1/rest/a", dao.loadAll().get(0).mRequestUrl);
    }
}
