/*
 * Passes two broadcast actions on to listeners kept in static lists. A click action calls every
 * registered ClickListener and a long-click action calls every LongClickListener, each in
 * registration order. Listeners are added and removed through the static methods, which
 * QAListeners exposes to callers outside the package.
 */
package com.android.kwai.qahelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class QAButtonClickReceiver extends BroadcastReceiver {
    /**
     * Static, so registrations live as long as the process and are shared by every receiver
     * instance; duplicates are allowed and each copy is called.
     */
    private static final List<ClickListener> clickListeners = new ArrayList<>();
    private static final List<LongClickListener> longClickListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "android.kwai.qahelper.LongClick.Action": {
                // Iterates a snapshot, so a listener may remove itself or others during its
                // callback without a ConcurrentModificationException; the same holds for the click
                // branch.
                List<LongClickListener> tempLongClickListeners = new ArrayList<>(longClickListeners);
                for (LongClickListener longClickListener : tempLongClickListeners) {
                    longClickListener.onLongClick();
                }
            }
            break;
            case "android.kwai.qahelper.Click.Action": {
                List<ClickListener> tempClickListeners = new ArrayList<>(clickListeners);
                for (ClickListener clickListener : tempClickListeners) {
                    clickListener.onClick();
                }
            }
            break;
        }
    }

    protected static void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    protected static void removeClickListener(ClickListener listener) {
        clickListeners.remove(listener);
    }

    protected static void addLongClickListener(LongClickListener listener) {
        longClickListeners.add(listener);
    }

    protected static void removeLongClickListener(LongClickListener listener) {
        longClickListeners.remove(listener);
    }

}
