/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager. Both methods
 * do nothing when the service or the view is null.
 */
package cn.elnenia.android.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftInputUtil {
    private SoftInputUtil() {
    }

    public static void showInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // The input method shows for the view that holds focus, so focus is taken first.
            view.requestFocus();
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideInputMethod(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            // Hiding goes by the view's window token, so any view attached to that window will do.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
