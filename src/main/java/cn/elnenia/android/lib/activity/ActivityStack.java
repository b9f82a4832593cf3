/*
 * Static registry of the app's live activities, filled from the lifecycle callbacks that
 * BaseApplication registers. Creation appends, destruction removes, and a count of started
 * activities tells foreground from background. Each change goes to the listeners, which are called
 * from a copy of their list. The query methods read the same list, so its order is creation order,
 * not what is on screen. All state is static and changes without locks, so it relies on the main
 * thread, where these callbacks arrive.
 */
package cn.elnenia.android.lib.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.elnenia.android.lib.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, fed by BaseApplication's lifecycle callbacks. Tells
 * listeners when an activity is pushed or popped, when the last one is going away, and when the
 * app goes to the background (no activity started) or comes back.
 */
public final class ActivityStack {
    private static final String TAG = "ActivityStack";
    /**
     * Holds each activity from its creation to its destruction as a strong reference.
     */
    private static final List<Activity> sStack = new ArrayList<>();
    private static final List<OnStackChangedListener> sListeners = new ArrayList<>();
    /**
     * Number of activities between onStart and onStop.
     */
    private static int sStartedCount;

    public static final Application.ActivityLifecycleCallbacks LIFECYCLE_CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    sStack.add(activity);
                    for (OnStackChangedListener listener : listeners()) {
                        listener.onPush(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The post-increment compares the old value, so only the step from 0 to 1
                    // reports onAppResume. When activity A opens B, B's onStart (count 1 to 2)
                    // comes before A's onStop (2 to 1), so switching screens reports neither a
                    // pause nor a resume.
                    if (sStartedCount++ == 0) {
                        for (OnStackChangedListener listener : listeners()) {
                            listener.onAppResume();
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // The guard keeps the count from going below zero. Only the step from 1 to 0
                    // reports onAppPause, for example pressing home with one started activity.
                    if (sStartedCount > 0 && --sStartedCount == 0) {
                        for (OnStackChangedListener listener : listeners()) {
                            listener.onAppPause();
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Checked before removal, so it fires whenever the only tracked activity is
                    // destroyed, including when the system destroys it to re-create it. It always
                    // comes ahead of that activity's onPop.
                    if (sStack.size() == 1 && sStack.contains(activity)) {
                        for (OnStackChangedListener listener : listeners()) {
                            listener.onStackGonnaEmpty(activity);
                        }
                    }
                    // remove returns true only for a tracked activity, so an activity that was
                    // never added gets no onPop.
                    if (sStack.remove(activity)) {
                        for (OnStackChangedListener listener : listeners()) {
                            listener.onPop(activity);
                        }
                    }
                }
            };

    private ActivityStack() {
    }

    /** The top activity, or null when none is open. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T takeInstance() {
        // The newest created activity, which need not be the one in front. The cast is unchecked:
        // a wrong T fails with ClassCastException where the caller assigns the result.
        return sStack.isEmpty() ? null : (T) sStack.get(sStack.size() - 1);
    }

    /** The activity at the position that indexOf gives, or null when out of range. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T takeInstance(int index) {
        return index < 0 || index >= sStack.size() ? null : (T) sStack.get(index);
    }

    /** Position of the oldest open activity of this class, or -1. */
    public static int indexOf(Class<? extends Activity> activityClass) {
        // Compares the exact class, so subclasses of activityClass are not found.
        for (int i = 0; i < sStack.size(); i++) {
            if (sStack.get(i).getClass() == activityClass) {
                return i;
            }
        }
        return -1;
    }

    /** True while no activity of the app is started. */
    public static boolean isBackground() {
        return sStartedCount == 0;
    }

    public static void exitApplication() {
        // Iterates a copy, because each finished activity's destroy callback removes it from
        // sStack. Finishing is asynchronous and leaves the process running.
        for (Activity activity : new ArrayList<>(sStack)) {
            activity.finish();
        }
    }

    public static void logStack() {
        // Passes TAG and the list's toString, oldest first, to L.d.
        L.d(TAG, "stack: " + sStack);
    }

    public static void addStackChangedListener(OnStackChangedListener listener) {
        // Null and duplicate listeners are ignored. A listener stays referenced until it is
        // removed.
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static void removeStackChangedListener(OnStackChangedListener listener) {
        sListeners.remove(listener);
    }

    private static List<OnStackChangedListener> listeners() {
        // The copy lets a listener add or remove listeners while it is being notified without
        // disturbing the loop in progress.
        return new ArrayList<>(sListeners);
    }

    public interface OnStackChangedListener {
        void onPush(Activity activity);

        void onPop(Activity activity);

        void onStackGonnaEmpty(Activity activity);

        void onAppPause();

        void onAppResume();
    }

    /**
     * Empty implementations, so a listener overrides only the events it needs.
     */
    public abstract static class OnStackChangedAdapter implements OnStackChangedListener {
        @Override
        public void onPush(Activity activity) {
        }

        @Override
        public void onPop(Activity activity) {
        }

        @Override
        public void onStackGonnaEmpty(Activity activity) {
        }

        @Override
        public void onAppPause() {
        }

        @Override
        public void onAppResume() {
        }
    }
}
