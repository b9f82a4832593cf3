/*
 * Lets screen tests start from a process-like state and open an activity from the intent the app
 * queued. They can then read what it asked the system to start and pump the main looper while
 * backend replies arrive. start runs first in each test's setup; open and launch take the intent
 * nextStarted returns; requested drains the opened screen's queue of result requests.
 */
package xyz.fenverio.lolita.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


/**
 * Helpers of the screen tests of upload, login, settings, about, super page and crop, which run
 * in AppTestApplication (BizApplication's start).
 */
public final class AccountScreensEnv {
    private AccountScreensEnv() {
    }

    /** What a new process has: no stale FileProvider roots. */
    public static Application start() throws Exception {
        // a new process: FileProvider has no roots of an earlier test's application cached
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static map of the support FileProvider, so reflection is the only
        // way to empty it; content URIs built later then resolve against the current application's
        // directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the activity an intent names, as the system would, and lays it out at 720x1280. */
    public static <T extends Activity> T open(Intent intent) {
        return AccountScreensEnv.<T>launch(intent).get();
    }

    /** As open, keeping the controller that moves the activity through its later lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The activity class comes from the intent's component, so only explicit intents work;
            // a class missing from the classpath ends as an AssertionError below.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, as the system does when
            // showing it.
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            View decor = controller.get().getWindow().getDecorView();
            // An exact measure and layout pass fixes every view's size for a 720x1280 screen, so
            // clicks and size checks see the same geometry each run.
            decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            // Runs whatever the activity posted during start and layout before the test looks at
            // it.
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity anyone started. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The screen's next request for a result whose action or activity is the one given (other
     * starts the test did not ask for are passed over).
     */
    public static ShadowActivity.IntentForResult requested(ShadowActivity screen, String actionOrActivity) {
        ShadowActivity.IntentForResult next;
        // Each call removes one request from the queue, so requests passed over here are gone for
        // later calls too.
        while ((next = screen.getNextStartedActivityForResult()) != null) {
            // A match is by action, or for explicit intents by target class name; the null check
            // keeps implicit intents from failing the component test.
            if (actionOrActivity.equals(next.intent.getAction()) || (next.intent.getComponent() != null
                    && actionOrActivity.equals(next.intent.getComponent().getClassName()))) {
                return next;
            }
        }
        // Reached when the queue ran empty without a match.
        throw new AssertionError("nothing requested: " + actionOrActivity);
    }

    /** Runs the main looper until the condition holds (replies of the backend come on it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is wall-clock time, 10 s from now.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs only tasks already due and leaves the looper clock where it is, unlike
            // ScreenTests.waitFor, which moves it on.
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets other threads, such as the backend's, deliver replies between
            // rounds.
            Thread.sleep(10);
        }
    }

    /** The first text shown under a view. */
    public static String text(View view) {
        // Depth first in child order: a TextView with empty text is passed over, so the first
        // non-empty one anywhere below wins; null when there is none.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String found = text(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
