/*
 * Runs with no @Config application, so Robolectric creates the manifest's BizApplication in the
 * main process. The test then checks what its start leaves behind: storage and device info tied to
 * it, and logging, image loading, AB and benchmark set up. It also checks a push configuration
 * that reads its switch from prefs and routes opened messages to the dispatcher screen.
 */
package xyz.fenverio.lolita.memes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.android.kwai.foundation.ab.KwaiAB;
import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.push.PushManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kwai.kanas.Kanas;
import com.kwai.video.clipkit.benchmark.BenchmarkManager;

import backend.BackendServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.fenverio.lolita.AppProcess;
import xyz.fenverio.lolita.business.dispatch.DispatcherActivity;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

/** The manifest's application starts the app's parts in the main process. */
@RunWith(RobolectricTestRunner.class)
public class BizApplicationTest {
    private static String base;

    @BeforeClass
    public static void beforeStart() throws Exception {
        // beforeStart runs once before any test, and the URL it returns is what the push config
        // must use as its app key.
        base = AppProcess.beforeStart();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void theMainProcessStartsTheAppsParts() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BizApplication);
        // storage and device info on this application
        assertSame(app, ScreenSize.application);
        assertEquals("lolita_data", SharedStorage.getInstance().prefsName);
        assertTrue(SharedStorage.getInstance().getBoolean("cold_start_flag"));
        // logging, images, AB with this device, ClipKit
        assertNotNull(Kanas.Holder.INSTANCE.lifecycleCallbacks);
        assertTrue(Fresco.hasBeenInitialized());
        assertEquals(ScreenSize.getDeviceId(), KwaiAB.getDid());
        assertTrue(BenchmarkManager.Holder.getInstance().initialized.get());
        assertNotNull(BenchmarkManager.Holder.getInstance().context);

        // push: the app's backend, its flags from prefs, Home as main screen, messages to the dispatcher
        PushManager push = PushManager.SingletonHolder.getInstance();
        assertEquals(base, push.config.getAppKey());
        assertSame(HomeActivity.class, push.config.getMainActivityClass());
        // Push starts disabled, and isPushEnabled reads "push_is_enable" on each call, so the
        // write below shows without a restart.
        assertFalse(push.config.isPushEnabled());
        SharedStorage.getInstance().putBoolean("push_is_enable", true);
        assertTrue(push.config.isPushEnabled());
        // A push uri becomes an intent for DispatcherActivity carrying the uri and is_from_push.
        // The intent also has FLAG_ACTIVITY_NEW_TASK, which Android requires to start an activity
        // from a context that is not an activity.
        Intent open = push.router.buildIntent("lol://feed/detail?id=1");
        assertEquals(DispatcherActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_from_push", false));
        assertEquals("lol://feed/detail?id=1", open.getStringExtra("uri"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
