/*
 * Opens the home screen the way a cold start does. It grants storage, optionally signs a user in,
 * shows the splash screen, then drains the queue of started activities until a HomeActivity intent
 * appears and shows that. Frames are paused so the Choreographer only advances with the clock,
 * which keeps an idle looper from spinning on animations. freshInstall is meant to run before
 * open, because preference stores outlive earlier tests in the same JVM; tab and scrollToEnd then
 * act on the opened activity.
 */
package xyz.fenverio.lolita.business.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;

import java.time.Duration;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.ScreenTests;
import xyz.fenverio.lolita.business.main.launcher.HomeActivity;
import xyz.fenverio.lolita.business.splash.SplashActivity;

/** The home screen as a start opens it: the splash screen fetches the tabs, then HomeActivity.start. */
public final class HomeStart {
    private HomeStart() {
    }

    /** A fresh install: the stores outlive an earlier test's application in this JVM. */
    public static void freshInstall() {
        for (String prefs : new String[] {"feed", "user_feed", "upload_data", "sliding_tab"}) {
            SharedStorage.getApplyPrefs(prefs).clear2();
        }
        SharedStorage.getInstance().remove2("score_dialog_displayed");
    }

    /** signs the user in first unless null; storage granted, as the feeds' download buttons need. */
    public static ActivityController<HomeActivity> open(String userId) {
        Application app = ScreenTests.app();
        // frames come as the clock moves (a spinner would keep an idle looper busy)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binding to this service action is declared to fail, so the app's bind attempt returns at
        // once instead of waiting on a service.
        shadowOf(app).declareActionUnbindable("android.kwai.qahelper.remoteService");
        if (userId != null) {
            ScreenTests.login(userId);
        }
        ScreenTests.show(SplashActivity.class, new Intent(app, SplashActivity.class));
        // A one-element array lets the lambda hand back the intent it found, since captured locals
        // must be effectively final.
        Intent[] home = new Intent[1];
        ScreenTests.waitFor(() -> {
            // Activities started before Home are taken from the queue and dropped; waitFor repeats
            // the check until Home's intent shows up.
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                if (HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
                    home[0] = next;
                    return true;
                }
            }
            return false;
        });
        return ScreenTests.show(HomeActivity.class, home[0]);
    }

    /** Taps the channel tab at the position (1 is Following). */
    public static void tab(HomeActivity home, int position) {
        ScreenTests.waitFor(() -> {
            ViewGroup tabs = home.findViewById(R.id.tab_container_id);
            // Tabs appear only after the cold-start reply, so it waits until the container has
            // more children than the position, at least two for position 1.
            return tabs != null && tabs.getChildCount() > position;
        });
        ((ViewGroup) home.findViewById(R.id.tab_container_id)).getChildAt(position).performClick();
        ScreenTests.idle();
    }

    /** Flings the list to its end as a finger would, and lets it settle. */
    public static void scrollToEnd(HomeActivity home, RecyclerView list) {
        // Smooth scrolling runs frame by frame, so three seconds of clock are given for it to
        // finish and a layout pass then makes the final positions readable.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        ScreenTests.idleFor(3000);
        ScreenTests.layout(home);
    }
}
