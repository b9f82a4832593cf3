/*
 * Shows an AlertDialog whose content view is an inflated layout with a KwaiProgressBar and a
 * TextView for the message. Both constructors run init, which looks up the two views, makes the
 * bar indeterminate, tints it with colorAccent and installs the layout with setView. The message
 * and color setters below work directly on those two views, so they depend on init having run.
 */
package com.kwai.android.widget.support.progressbar;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.kwai.android.widget.R;

public class KwaiProgressDialog extends AlertDialog {

    private KwaiProgressBar mProgress;
    private TextView mMessage;

    public KwaiProgressDialog(Context context) {
        super(context);
        init();
    }

    public KwaiProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.kwai_progress_dialog_layout, null);
        mProgress = (KwaiProgressBar) view.findViewById(R.id.widget_progress_bar);
        mMessage = (TextView) view.findViewById(R.id.widget_message_text);
        mProgress.setIndeterminate(true);
        // colorAccent until setProgressColor is called
        int color = getContext().getResources().getColor(R.color.colorAccent);
        mProgress.setColor(color);
        setView(view);
    }

    @Override
    public void setMessage(CharSequence message) {
        if (mProgress != null) {
            mMessage.setText(message);
        }
    }

    /**
     * Resolves a color resource id to its color value before tinting. setProgressColor takes an
     * already resolved color value instead.
     */
    public void setProgressColorRes(int colorRes) {
        mProgress.setColor(getContext().getResources().getColor(colorRes));
    }

    public void setProgressColor(int color) {
        mProgress.setColor(color);
    }

}
