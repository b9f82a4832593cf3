/*
 * Drives BaseActivity, ViewProxy, BasePresenter and ActivityStack through Robolectric activity
 * lifecycles. ScreenActivity builds a FrameLayout root with ROOT_ID in inflateContentView and
 * creates the Proxy and Presenter in initObjects. Each of the three records its calls in a list,
 * and the test compares those lists with the expected order. A second test watches ActivityStack's
 * listener events and queries while one activity is created, sent to the background and destroyed.
 */
package cn.elnenia.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.activity.ActivityStack;
import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.mvp.ViewProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MvpLifecycleTest {
    /**
     * Id of the content root, shared by the activity that sets it and the Proxy that looks it up,
     * so both must use the same value.
     */
    static final int ROOT_ID = 0x7f0f0001;

    public static class ScreenActivity extends BaseActivity {
        final List<String> calls = new ArrayList<>();
        Proxy proxy;
        Presenter presenter;
        /**
         * Returned by onBackPressedCall; the test shows that false keeps the activity open and
         * true lets it finish.
         */
        boolean leaveOnBack;

        @Override
        public void parseBundle(Bundle bundle) {
            calls.add("parseBundle:" + (bundle == null ? null : bundle.getString("k")));
        }

        @Override
        public void inflateContentView() {
            FrameLayout root = new FrameLayout(this);
            root.setId(ROOT_ID);
            setContentView(root);
        }

        @Override
        public void initObjects() {
            proxy = new Proxy(this);
            // The Presenter takes the Proxy, and the test then expects the Proxy's mPresenter to
            // be this same presenter.
            presenter = new Presenter(proxy);
        }

        @Override
        public boolean onBackPressedCall() {
            return leaveOnBack;
        }
    }

    public static class Proxy extends ViewProxy<Presenter, FrameLayout> {
        final List<String> calls = new ArrayList<>();

        Proxy(BaseActivity activity) {
            super(activity, ROOT_ID);
        }

        @Override
        protected void findViews() {
            calls.add("findViews");
        }
    }

    public static class Presenter extends BasePresenter<Proxy> {
        final List<String> calls = new ArrayList<>();

        Presenter(Proxy view) {
            super(view);
        }

        @Override
        public void onCreate() {
            // Copies the proxy's call list at this moment, so the recorded string proves that
            // findViews ran before onCreate.
            calls.add("onCreate after " + mView.calls);
        }

        @Override
        public void onResume() {
            calls.add("onResume");
        }

        @Override
        public void onPause() {
            calls.add("onPause");
        }

        @Override
        public void onBackPressed() {
            calls.add("onBackPressed");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("onActivityResult:" + requestCode);
        }

        @Override
        public void onDestroy() {
            calls.add("onDestroy");
        }
    }

    @Test
    public void presenterOnAViewProxyGetsTheActivityLifecycleAndActions() {
        Intent intent = new Intent().putExtra("k", "v");
        // setup() takes the activity through create, start and resume, and the extra k=v reaches
        // parseBundle.
        ActivityController<ScreenActivity> controller =
                Robolectric.buildActivity(ScreenActivity.class, intent).setup();
        // Runs whatever setup posted to the main looper, so the presenter's late registration has
        // finished before the checks.
        ShadowLooper.idleMainLooper();
        ScreenActivity activity = controller.get();

        assertEquals(List.of("parseBundle:v"), activity.calls);
        assertSame(activity.presenter, activity.proxy.mPresenter);
        assertSame(activity.findViewById(ROOT_ID), activity.proxy.getAndroidView());
        // registered late, after the proxy found its views, and brought up to the resumed state
        assertEquals(List.of("onCreate after [findViews]", "onResume"), activity.presenter.calls);

        // Both presses reach the presenter whatever onBackPressedCall returns; only the second
        // one, with leaveOnBack true, finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.leaveOnBack = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        controller.pause().stop().destroy();
        // No onStop appears in the list because Presenter does not override it.
        assertEquals(List.of("onCreate after [findViews]", "onResume", "onBackPressed",
                "onBackPressed", "onPause", "onDestroy"), activity.presenter.calls);
    }

    @Test
    public void activityStackFollowsTheAppsActivities() {
        // what BaseApplication.onCreate registers
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityStack.LIFECYCLE_CALLBACKS);
        List<String> events = new ArrayList<>();
        ActivityStack.OnStackChangedAdapter listener = new ActivityStack.OnStackChangedAdapter() {
            @Override
            public void onPush(android.app.Activity activity) {
                events.add("push");
            }

            @Override
            public void onAppPause() {
                events.add("pause");
            }

            @Override
            public void onAppResume() {
                events.add("resume");
            }

            @Override
            public void onStackGonnaEmpty(android.app.Activity activity) {
                events.add("empty");
            }
        };
        ActivityStack.addStackChangedListener(listener);
        ActivityController<ScreenActivity> first = Robolectric.buildActivity(ScreenActivity.class).setup();
        // takeInstance gives the top activity, here the only one, at index 0.
        assertSame(first.get(), ActivityStack.takeInstance());
        assertEquals(0, ActivityStack.indexOf(ScreenActivity.class));
        assertFalse(ActivityStack.isBackground());

        // Stopping the only activity fires onAppPause and makes isBackground true.
        first.pause().stop();
        assertTrue(ActivityStack.isBackground());
        first.destroy();
        assertEquals(null, ActivityStack.takeInstance());
        assertEquals(-1, ActivityStack.indexOf(ScreenActivity.class));
        // Creating the activity pushes and resumes, stopping it pauses the app, and destroying the
        // last activity fires onStackGonnaEmpty.
        assertEquals(List.of("push", "resume", "pause", "empty"), events);
        ActivityStack.removeStackChangedListener(listener);
        RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(ActivityStack.LIFECYCLE_CALLBACKS);
    }
}
