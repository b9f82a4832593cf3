/*
 * Checks that after DefenseCrash is initialized and a handler is installed, an exception thrown
 * while the main looper handles a message reaches that handler along with the main thread, and the
 * looper keeps running. The JVM's default uncaught-exception handler is saved before each test and
 * restored after it, so any change made by installing does not reach other tests.
 */
package com.android.tony.defenselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.android.tony.defenselib.hook.HookHandle;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefenseCrashTest {
    /**
     * Saved in keepJvmDefault and put back in restoreJvmDefault.
     */
    private Thread.UncaughtExceptionHandler jvmDefault;

    @Before
    public void keepJvmDefault() {
        jvmDefault = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreJvmDefault() {
        Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }

    @Test
    public void crashInTheMainHandlerGoesToTheInstalledHandlerAndTheLoopGoesOn() {
        final List<Throwable> caught = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        DefenseCrash.initialize(RuntimeEnvironment.getApplication());
        // Records the thread and throwable of each reported crash. The safe-mode and choreographer
        // flags are ignored.
        DefenseCrash.install((thread, throwable, isSafeMode, inChoreographer) -> {
            threads.add(thread);
            caught.add(throwable);
        });

        // message 134 makes ActivityThread's handler throw
        new HookHandle(null).testCrash();
        // Running the queued message is what triggers the throw.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, caught.size());
        // The crash must be reported on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        final boolean[] ran = {false};
        // A message posted after the crash still runs, which shows the loop was not ended by the
        // exception.
        new Handler(Looper.getMainLooper()).post(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
