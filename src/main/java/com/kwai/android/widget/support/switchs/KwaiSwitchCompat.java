/*
 * A SwitchCompat that, when built from XML attributes, reads optional track and thumb drawables
 * from the KwaiSwitchCompat styleable and applies them over SwitchCompat's own. The code-only
 * constructor skips this step, so it keeps the default look.
 */
package com.kwai.android.widget.support.switchs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.kwai.android.widget.R;

/**
 * <p> 选择开关按钮 </p>
 */

public class KwaiSwitchCompat extends SwitchCompat {

    public KwaiSwitchCompat(Context context) {
        super(context);
    }

    public KwaiSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public KwaiSwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray tintTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.KwaiSwitchCompat);
            Drawable track = tintTypedArray.getDrawable(R.styleable.KwaiSwitchCompat_track);
            // Each drawable is applied only when the XML sets it, so a missing attribute keeps the
            // inherited drawable.
            if (track != null) {
                setTrackDrawable(track);
            }
            Drawable thumb = tintTypedArray.getDrawable(R.styleable.KwaiSwitchCompat_thumb);
            if (thumb != null) {
                setThumbDrawable(thumb);
            }
            // Both reads must happen before recycle, because the TypedArray cannot be used after
            // it is recycled.
            tintTypedArray.recycle();
        }
    }
}
