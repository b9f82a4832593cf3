/*
 * Home's setup starts AppStateObserveService. The test builds that service from the captured start
 * intent and checks that SessionClient.isAppForeground follows home's lifecycle. About is then
 * opened on top, all pending service starts are drained, and the service is destroyed as a system
 * kill would do. About's pause and resume must then start the service again. nextServiceStart
 * idles the main looper first and skips starts of other services.
 */
package xyz.fenverio.lolita.framework.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.kwai.imsdk.internal.signal.SessionClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import xyz.fenverio.lolita.AppTestApplication;
import xyz.fenverio.lolita.business.about.AboutActivity;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;

/**
 * Home starts the app-state service: it takes the IM link to the background and back with the
 * app, and when the system kills it, the screen on top starts it again as it comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestApplication.class)
public class AppStateObserveServiceTest {

    @Test
    public void theServiceFollowsTheAppAndComesBackAfterItWasKilled() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra("is_from_push", false)).setup();
        Intent start = nextServiceStart(app);
        ServiceController<AppStateObserveService> service =
                Robolectric.buildService(AppStateObserveService.class, start).create().startCommand(0, 1);
        assertTrue(SessionClient.isAppForeground());

        // the app goes to the background and comes back
        home.pause().stop();
        // Once home is paused and stopped, the app counts as in the background.
        assertFalse(SessionClient.isAppForeground());
        home.restart().resume();
        assertTrue(SessionClient.isAppForeground());
        // Coming back starts the service again. Taking that start off the queue here keeps it from
        // satisfying the final check.
        nextServiceStart(app);

        // About on top; the system kills the service, which About starts again as it comes back
        AboutActivity.start(home.get());
        home.pause();
        // About is built from the intent that home started, as if the user had opened it.
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // Empties the started-service queue, so the final assertion only sees a start made after
        // the service is destroyed.
        while (shadowOf(app).getNextStartedService() != null) {
            // starts before the kill
        }
        service.destroy();
        about.pause().resume();
        // About's resume starts the app-state service again.
        assertEquals(AppStateObserveService.class.getName(), nextServiceStart(app).getComponent().getClassName());
    }

    /** The next start of the app-state service, passing over other services' starts. */
    private static Intent nextServiceStart(Application app) {
        // Idles the looper first so that starts posted to the main looper are recorded before the
        // queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (AppStateObserveService.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Reached only when the queue runs out. Starts read here are removed from the queue,
        // including those of other services.
        throw new AssertionError("the app-state service was not started");
    }
}
