/*
 * Public facade that forwards each registration call to the protected static methods of
 * QAButtonClickReceiver, so code outside this package can register and remove click and long-click
 * listeners.
 */
package com.android.kwai.qahelper;

public final class QAListeners {

    public static void addClickListener(ClickListener listener) {
        QAButtonClickReceiver.addClickListener(listener);
    }

    public static void removeClickListener(ClickListener listener) {
        QAButtonClickReceiver.removeClickListener(listener);
    }

    public static void addLongClickListener(LongClickListener listener) {
        QAButtonClickReceiver.addLongClickListener(listener);
    }

    public static void removeLongClickListener(LongClickListener listener) {
        QAButtonClickReceiver.removeLongClickListener(listener);
    }

}
