/*
 * Tracks one view at a time as the holder of keep-screen-on, through a singleton whose methods are
 * synchronized. acquire clears the flag on the previously held view, sets it on the new one and
 * remembers the new view only through a weak reference. release clears the flag on both the given
 * view and the held one.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.screen;

import android.view.View;

import cn.elnenia.android.lib.utils.L;

import java.lang.ref.WeakReference;

public final class KeepScreenOnManager {

    private static final String TAG = "KeepScreenOnManager";

    private static final KeepScreenOnManager sInstance = new KeepScreenOnManager();

    /**
     * Weak so a remembered view can still be collected. release leaves it in place, so a later
     * acquire may clear a view that is already cleared.
     */
    private WeakReference<View> referencedView;

    public static KeepScreenOnManager getInstance() {
        return sInstance;
    }

    private KeepScreenOnManager() {

    }

    public synchronized final void acquire(View view) {
        L.i(TAG, "acquire : " + referencedView + ", " + view);

        if (referencedView != null) {
            View referenceView = referencedView.get();
            L.i(TAG, "acquire, release referenceView : " + referenceView);

            // Skipped for the same view, so its flag is not turned off and then on again.
            if (referenceView != null && referenceView != view) {
                referenceView.setKeepScreenOn(false);
            }
        }
        if (view != null) {
            view.setKeepScreenOn(true);
            referencedView = new WeakReference<>(view);
        }
    }

    public synchronized final void release(View view) {
        L.i(TAG, "release : " + referencedView + ", " + view);
        if (view != null) {
            view.setKeepScreenOn(false);
        }
        if (referencedView != null) {
            View referenceView = referencedView.get();
            L.i(TAG, "release referenceView : " + referenceView);
            if (referenceView != null) {
                referenceView.setKeepScreenOn(false);
            }
        }
    }
}
