/*
 * Builds a custom Dialog from widget_kwai_dialog_layout. The Builder gathers texts, optional
 * colors, listeners and cancel flags; build creates the dialog and fills the title, content and
 * three button views from them. An empty title or content hides its view, and each button goes
 * through bindButton. A button click never dismisses the dialog by itself, so a listener that
 * should close it must call dismiss.
 */
package com.kwai.android.widget.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kwai.android.widget.R;

/**
 * Alert dialog with an optional title, a content text and up to three buttons (negative, neutral,
 * positive). Each button calls its listener with the dialog; the listener decides whether to
 * dismiss it.
 */
public class KwaiDialog extends Dialog {

    /**
     * Receives the dialog itself so the handler can dismiss it or read its views.
     */
    public interface onPositiveListener {
        void onPositive(Dialog dialog);
    }

    public interface onNegativeListener {
        void onNegative(Dialog dialog);
    }

    public interface onNeutralListener {
        void onNeutral(Dialog dialog);
    }

    private KwaiDialog(Context context) {
        super(context);
        // Must precede setContentView, because window features cannot be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_kwai_dialog_layout);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background show instead of the
            // default window background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mContent;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private CharSequence mNeutralText;
        /**
         * Boxed so that null means the layout's own text color is kept; bindButton sets a color
         * only when one was given.
         */
        private Integer mPositiveColor;
        private Integer mNegativeColor;
        private Integer mNeutralColor;
        private onPositiveListener mPositiveListener;
        private onNegativeListener mNegativeListener;
        private onNeutralListener mNeutralListener;
        /**
         * Both cancel flags default to true, so back presses and outside taps close the dialog
         * unless cancelable is called.
         */
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener mOnDismissListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder content(CharSequence content) {
            mContent = content;
            return this;
        }

        public Builder positiveButton(CharSequence text, onPositiveListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        /**
         * Sets the color and then delegates, so both overloads store the text and listener the
         * same way.
         */
        public Builder positiveButton(CharSequence text, int textColor, onPositiveListener listener) {
            mPositiveColor = textColor;
            return positiveButton(text, listener);
        }

        public Builder negativeButton(CharSequence text, onNegativeListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder negativeButton(CharSequence text, int textColor, onNegativeListener listener) {
            mNegativeColor = textColor;
            return negativeButton(text, listener);
        }

        /**
         * The neutral button has only this colored variant; calling it again replaces all three
         * values.
         */
        public Builder neutralButton(CharSequence text, int textColor, onNeutralListener listener) {
            mNeutralText = text;
            mNeutralColor = textColor;
            mNeutralListener = listener;
            return this;
        }

        /**
         * Can be called before or after positiveButton; the last color set wins.
         */
        public Builder positiveBtnColor(int color) {
            mPositiveColor = color;
            return this;
        }

        public Builder negativeBtnColor(int color) {
            mNegativeColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable, boolean canceledOnTouchOutside) {
            mCancelable = cancelable;
            mCanceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder onDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        public KwaiDialog build() {
            // Each call creates a new dialog, so one Builder can produce several independent
            // dialogs.
            final KwaiDialog dialog = new KwaiDialog(mContext);
            TextView title = dialog.findViewById(R.id.widget_dialog_title);
            title.setText(mTitle);
            // TextUtils.isEmpty treats null and zero-length text alike, so an unset title hides
            // the view.
            title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
            TextView content = dialog.findViewById(R.id.widget_dialog_content);
            content.setText(mContent);
            content.setVisibility(TextUtils.isEmpty(mContent) ? View.GONE : View.VISIBLE);
            // Each lambda reads the Builder's listener field when clicked, not when built, so
            // changing a listener on the Builder afterwards changes what an already built dialog
            // calls.
            bindButton(dialog.findViewById(R.id.widget_dialog_negative_btn), mNegativeText,
                    mNegativeColor, mNegativeListener == null ? null
                            : v -> mNegativeListener.onNegative(dialog));
            bindButton(dialog.findViewById(R.id.widget_dialog_neutral_btn), mNeutralText,
                    mNeutralColor, mNeutralListener == null ? null
                            : v -> mNeutralListener.onNeutral(dialog));
            bindButton(dialog.findViewById(R.id.widget_dialog_positive_btn), mPositiveText,
                    mPositiveColor, mPositiveListener == null ? null
                            : v -> mPositiveListener.onPositive(dialog));
            // Applied after the views are bound; a null dismiss listener clears any earlier one.
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            dialog.setOnDismissListener(mOnDismissListener);
            return dialog;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public KwaiDialog show() {
            KwaiDialog dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * A button without text is hidden; without a listener it does nothing.
         */
        private static void bindButton(TextView button, CharSequence text, Integer color,
                View.OnClickListener listener) {
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            button.setText(text);
            if (color != null) {
                button.setTextColor(color);
            }
            button.setOnClickListener(listener);
        }
    }
}
