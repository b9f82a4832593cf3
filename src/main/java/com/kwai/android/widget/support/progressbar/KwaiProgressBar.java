/*
 * Tints an indeterminate ProgressBar with one color. Each constructor calls init after the
 * superclass constructor. init reads the barColor styled attribute, falls back to the colorAccent
 * resource when the attribute is missing, and passes the result to setColor. setColor can be
 * called again later to retint the bar while it runs.
 */
package com.kwai.android.widget.support.progressbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.kwai.android.widget.R;

public class KwaiProgressBar extends ProgressBar {
    public KwaiProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public KwaiProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public KwaiProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KwaiProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Resources resources = context.getResources();
        int defaultColor = resources.getColor(R.color.colorAccent);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KwaiProgressBar);
        final int color = typedArray.getColor(R.styleable.KwaiProgressBar_barColor, defaultColor);
        // The TypedArray is recycled as soon as the color has been read, so it is not held while
        // the drawable is tinted.
        typedArray.recycle();

        setColor(color);
    }

    public void setColor(int color) {
        // SRC_ATOP keeps the drawable's own alpha shape and replaces its color. Only the
        // indeterminate drawable gets the filter; the determinate progress drawable keeps its
        // look.
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        postInvalidate();
    }
}
