/*
 * Subclass of Fresco's SimpleDraweeView that adds no behaviour of its own. Its constructors
 * forward unchanged to the matching superclass ones. The image package uses this type as the
 * target of ImageExecutor.into and as the key for per-view configs in ConfigFactory.
 */
package com.kwai.android.image;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class KwaiImageView extends SimpleDraweeView{

    public KwaiImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public KwaiImageView(Context context) {
        super(context);
    }

    public KwaiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KwaiImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KwaiImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
