/*
 * Drives app screens from tests against the local backend. It signs in by writing the login bean
 * and login type, and fetches a feed through the app's own RPC service. It opens activities from
 * the intents the app started and runs the main looper with or without moving its clock. Every
 * activity built through caller, show or keep goes into one static list, which closeAll destroys
 * newest first and then empties. closeAll therefore has to run at the end of each test, or the
 * list carries an earlier application's activities into the next.
 */
package xyz.fenverio.lolita.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.android.kwai.foundation.network.IRpcService;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.ScreenSeed;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import xyz.fenverio.lolita.business.detail.apis.IWorkService;
import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/** Opening screens, waiting for the backend's replies, signing in, fetching feeds. */
public final class ScreenTests {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private ScreenTests() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the user in as a phone login would leave it: the login bean and login type 1. */
    public static void login(String userId) {
        // The seed's JSON for the user is parsed into the same bean type a real login stores, and
        // saved through the login manager so the app finds the user signed in.
        LoginManager.SingletonHolder.getInstance().saveLoginBean(
                new Gson().fromJson(ScreenSeed.login(userId), LoginBean.class));
        SharedStorage.getInstance().putInt2("login_type_key", 1);
    }

    public static void logout() {
        LoginManager.SingletonHolder.getInstance().clearLoginInfo();
    }

    /** The feed of the photo as the app gets it (getPhotos). */
    public static Feed feed(String photoId) {
        AtomicReference<WorkListBean> result = new AtomicReference<>();
        // The request goes through the app's own service factory, so it is built like the app's
        // calls; the reply lands in the holder, and onFailure turns a failed reply into a test
        // failure.
        RpcServiceHelper.createService(app(), IWorkService.class).fetchPhotos(photoId,
                new IRpcService.Callback<WorkListBean>() {
                    @Override
                    public void onSuccess(WorkListBean bean) {
                        result.set(bean);
                    }

                    @Override
                    public void onFailure(Exception e, WorkListBean bean) {
                        throw new AssertionError(e);
                    }

                    @Override
                    public void onComplete(boolean success) {
                    }
                });
        // Polls with the looper clock moving until a reply is stored; only the first feed of the
        // reply is used.
        waitFor(() -> result.get() != null);
        Feed feed = result.get().getFeeds().get(0);
        // The type is kept as an int, so it is compared with the enum constant's ordinal;
        // MediaInfo(3000, 100) means a 3000 ms duration and a 100 ms preparation delay, registered
        // under a data source built from the same URI the app plays.
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            // the platform player (shadowed here) plays the feed's video as a 3 s clip
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(String.valueOf(ImageUrls.getUri(feed)))),
                    new ShadowMediaPlayer.MediaInfo(3000, 100));
        }
        return feed;
    }

    /** The end button (more) of a top bar: its last slot. */
    public static View topBarEnd(Activity activity, int topBarId) {
        android.view.ViewGroup bar = activity.findViewById(topBarId);
        // Child count minus one picks the last slot; on an empty bar that index is -1 and
        // getChildAt returns null.
        return bar.getChildAt(bar.getChildCount() - 1);
    }

    /** Clicks the item of the list dialog (more menu) shown under the tag. */
    public static void clickListItem(android.support.v4.app.FragmentActivity activity, String tag, int index) {
        // Runs pending work first so the dialog's fragment transaction has been committed and
        // findFragmentByTag can see it.
        idle();
        // The dialog's root view is taken as the list, and its child at the index as the item to
        // click.
        android.support.v4.app.DialogFragment dialog =
                (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.view.ViewGroup) dialog.getView()).getChildAt(index).performClick();
        // Runs what the click posted before the test checks its effects.
        idle();
    }

    /** A plain activity that starts a screen for a result, closed with the others. */
    public static Activity caller() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Kept before setup, so an activity whose setup throws is still destroyed by closeAll.
        OPENED.add(controller);
        return controller.setup().get();
    }

    /** The activity the last start call asked for, built and shown. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) {
        // Takes the intent off the application's queue of started activities, so each started
        // screen can be opened once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return show(type, intent);
    }

    public static <T extends Activity> ActivityController<T> show(Class<T> type, Intent intent) {
        // Kept before setup for the same reason as in caller.
        ActivityController<T> controller = keep(Robolectric.buildActivity(type, intent));
        controller.setup();
        View decor = controller.get().getWindow().getDecorView();
        // The same fixed 720x1280 pass as in layout and AccountScreensEnv.launch, so sizes match
        // between helpers.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        idle();
        return controller;
    }

    /** Lays the activity's views out again (after the lists changed). */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    /** Keeps a built activity to be destroyed by closeAll. */
    public static <T extends Activity> ActivityController<T> keep(ActivityController<T> controller) {
        OPENED.add(controller);
        return controller;
    }

    /** Destroys what the test opened, newest first. */
    public static void closeAll() {
        // Newest first, so a screen is destroyed before the one that opened it.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            ActivityController<?> c = OPENED.get(i);
            try {
                // Activities the test already destroyed through their controller are skipped
                // rather than driven through pause again.
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // One failing teardown is reported but does not keep the remaining activities
                // open.
                e.printStackTrace();
            }
        }
        // Emptied so the next test starts with no controllers from this application.
        OPENED.clear();
        // Runs what the destroys posted before the next test's application is made.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moving on by the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (its clock moving on) until the condition holds; false after 10 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            // 500 rounds of 20 ms make the 10 s, counted in looper time; real time is about 500 ×
            // 5 ms of sleep plus the work, so roughly 2.5 s or more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for the caller, and the wait ends as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
