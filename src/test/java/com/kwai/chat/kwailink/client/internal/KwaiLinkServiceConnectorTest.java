/*
 * Runs KwaiLinkServiceConnector with bindService answered by a real KwaiLinkService.LinkBinder,
 * and forces one interleaving between two binds. A background thread calls getRemoteService and is
 * held inside its own bind at a debug log line. Meanwhile the test thread delivers
 * onServiceConnected for another bind. When the held thread resumes, its bind's callback finds the
 * binder already held, and that callback must still wake it so it returns a service. Replacing
 * ShadowLog.stream is the hook that pauses the thread at the chosen point.
 */
package com.kwai.chat.kwailink.client.internal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;
import com.kwai.chat.kwailink.service.KwaiLinkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KwaiLinkServiceConnectorTest {

    /**
     * A caller that found no service and binds once another bind has connected waits for its own
     * bind's callback, which finds the live binder already held: that callback wakes it too.
     */
    @Test
    public void aSecondBindsCallbackWakesItsWaiter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, KwaiLinkService.class);
        KwaiLinkService.LinkBinder binder = new KwaiLinkService.LinkBinder();
        // Robolectric answers every bindService for this component with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        KwaiLinkServiceConnector connector = new KwaiLinkServiceConnector(app, null, null);
        // the caller, having found no service, stops at its bind's first log line until the other
        // bind has connected
        CountDownLatch atBind = new CountDownLatch(1);
        CountDownLatch connected = new CountDownLatch(1);
        // Turned on so the connector's debug line is written to ShadowLog.stream, where the hook
        // below waits for it.
        LinkMyLogLevelControl.setEnableDebugLog(true);
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                // Only the first matching line blocks; once the count is zero, later bind log
                // lines pass straight through.
                if (line.contains("connectService() start") && atBind.getCount() > 0) {
                    atBind.countDown();
                    try {
                        // Holds the getRemoteService thread until the test thread has delivered
                        // onServiceConnected.
                        connected.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        // supplyAsync runs getRemoteService on the common ForkJoin pool, off the test thread, so
        // it can block on the latch while the test thread goes on.
        CompletableFuture<IService> service = CompletableFuture.supplyAsync(connector::getRemoteService);
        atBind.await();
        connector.onServiceConnected(name, binder);
        connected.countDown();
        // Waits at most 2 s, idling the main looper every 10 ms so that connection callbacks
        // posted to it can run and wake the waiter.
        long end = System.currentTimeMillis() + 2000;
        while (!service.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getNow(null) yields null if the call has not finished in time, which fails this
        // assertion.
        assertNotNull(service.getNow(null));
    }
}
