/*
 * Runs BizApplication as if the system started it in the ":messagesdk" process. It checks that
 * only the device info, Azeroth and the IM SDK are set up. The IM config takes the app name from
 * the kpn string and the files directory from CacheDirs. The logging callbacks, image loading and
 * cold start flag of the main process stay untouched.
 */
package xyz.fenverio.lolita.memes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.kwai.imsdk.KwaiIMConfig;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.kanas.Kanas;
import com.kwai.middleware.azeroth.Azeroth;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.file.CacheDirs;

/** The IM SDK's ":messagesdk" process gets Azeroth and the IM SDK only, not the main process's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MessageSdkProcessTest.MessageSdkProcess.class)
public class MessageSdkProcessTest {

    /** The manifest's application, started by the system in the ":messagesdk" process. */
    public static class MessageSdkProcess extends BizApplication {
        @Override
        public void attachBaseContext(Context base) {
            // The process identity is set before super.attachBaseContext, so anything the
            // application checks while starting already sees ":messagesdk". Both the process name
            // and a running-process entry with this pid are set, so looking up the name either way
            // gives the same answer.
            String name = base.getPackageName() + ":messagesdk";
            ShadowApplication.setProcessName(name);
            shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                    Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null)));
            super.attachBaseContext(base);
        }
    }

    @Test
    public void theMessageSdkProcessStartsAzerothAndTheImSdkOnly() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, ScreenSize.application);
        assertNotNull(Azeroth.get().getConfig());
        KwaiIMConfig im = ImManagerInternal.getInstance().config;
        assertEquals(app.getString(R.string.kpn), im.appName);
        assertEquals(CacheDirs.getFileDir().getAbsolutePath(), im.cacheDir);
        // none of the main process's parts
        assertNull(Kanas.Holder.INSTANCE.lifecycleCallbacks);
        assertFalse(Fresco.hasBeenInitialized());
        // False shows that the main-process start, which sets this flag as BizApplicationTest
        // checks, never ran here.
        assertFalse(SharedStorage.getInstance().getBoolean("cold_start_flag"));
    }
}
