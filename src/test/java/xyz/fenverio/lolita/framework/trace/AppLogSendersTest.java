/*
 * Checks that the three senders EventConfig builds deliver to BackendServer. A LogBatch goes to
 * "collect", a Base64 string of a RealShowPackage goes to "show", and a list of NetCostInfo goes
 * to "performance". Each sender returns the backend's answer as a boolean. Counts are read from
 * the store right after each call, so the test relies on every sender posting before it returns.
 */
package xyz.fenverio.lolita.framework.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.kwai.event.impl.quality.net.NetCostInfo;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.protobuf.log.common.nano.LogProto;
import com.kuaishou.realshow.log.nano.RealShowProto;

import java.util.Collections;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.elnenia.android.lib.BaseApplication;

import xyz.fenverio.lolita.AppTestApplication;

/** The senders the app's EventConfig hands to the logging post to the backend's log endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class AppLogSendersTest {

    @After
    public void tearDown() {
        // stop() also drops the store and clears lolita.base.url, so no server or counts carry
        // into the next test.
        BackendServer.stop();
    }

    @Test
    public void eachSenderPostsItsBatchAndReportsTheBackendsAnswer() {
        EventConfig config = new EventConfig((BaseApplication) RuntimeEnvironment.getApplication());

        LogProto.LogBatch batch = new LogProto.LogBatch();
        batch.events = new LogProto.LogEvent[] {new LogProto.LogEvent(), new LogProto.LogEvent()};
        assertTrue(config.createLogFilter().accept(batch));
        // Two, matching the two events in the one batch, so the batch is posted whole and not just
        // its first event.
        assertEquals(2, BackendServer.store().logEntries("collect"));

        RealShowProto.RealShowPackage show = new RealShowProto.RealShowPackage();
        show.groups = new RealShowProto.RealShowGroup[] {new RealShowProto.RealShowGroup()};
        // The filter takes the encoded string, not the message; NO_WRAP keeps the Base64 on one
        // line.
        assertTrue(config.createRealShowFilter().accept(
                Base64.encodeToString(MessageNano.toByteArray(show), Base64.NO_WRAP)));
        assertEquals(1, BackendServer.store().logCount("show"));
        // the backend's refusal keeps the rows for a later flush
        assertFalse(config.createRealShowFilter().accept("not base64 !"));

        assertTrue(config.createQualitySender().sendSync(Collections.singletonList(new NetCostInfo())));
        assertEquals(1, BackendServer.store().logEntries("performance"));
    }
}
