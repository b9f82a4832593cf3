/*
 * Each public overload resolves a string resource with getString and a missing duration with
 * LENGTH_SHORT, then reaches create with the color resource for its kind. create starts from
 * Toast.makeText, inflates widget_toast_layout, tints the layout's nine-patch frame with the
 * resolved color, puts the message in its text view and replaces the toast's view with that
 * layout.
 */
package com.kwai.android.widget.support.toast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kwai.android.widget.R;

/**
 * Toasts on a frame tinted by kind: info, success or error. Each method returns the toast
 * unshown; the caller calls show().
 */
public final class KwaiToast {

    private KwaiToast() {
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return create(context, message, R.color.widget_toast_info_color, duration);
    }

    /**
     * Example: info with a string resource id becomes info with its text, then info with
     * LENGTH_SHORT, then create with widget_toast_info_color.
     */
    public static Toast info(Context context, @StringRes int message) {
        return info(context, context.getString(message));
    }

    public static Toast info(Context context, @StringRes int message, int duration) {
        return info(context, context.getString(message), duration);
    }

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return create(context, message, R.color.widget_toast_success_color, duration);
    }

    public static Toast success(Context context, @StringRes int message) {
        return success(context, context.getString(message));
    }

    public static Toast success(Context context, @StringRes int message, int duration) {
        return success(context, context.getString(message), duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return create(context, message, R.color.widget_toast_error_color, duration);
    }

    public static Toast error(Context context, @StringRes int message) {
        return error(context, context.getString(message));
    }

    public static Toast error(Context context, @StringRes int message, int duration) {
        return error(context, context.getString(message), duration);
    }

    @SuppressLint("InflateParams")
    private static Toast create(Context context, CharSequence message, int colorRes, int duration) {
        // Here makeText only sets up the toast and its duration. setView below replaces the view
        // it built, so the message is set again on the inflated text view.
        Toast toast = Toast.makeText(context, message, duration);
        // Inflated without a parent, so the root's XML layout params are not applied; the lint
        // warning for that is suppressed above.
        View layout = LayoutInflater.from(context).inflate(R.layout.widget_toast_layout, null);
        KwaiToastUtils.setBackground(layout, KwaiToastUtils.tint9PatchDrawableFrame(context,
                KwaiToastUtils.getColor(context, colorRes)));
        TextView text = layout.findViewById(R.id.widget_toast_text);
        text.setText(message);
        toast.setView(layout);
        return toast;
    }
}
