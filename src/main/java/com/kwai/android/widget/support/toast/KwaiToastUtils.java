/*
 * Static helpers for toasts. They load drawables and colours through the support libraries, tint
 * an icon or the nine-patch toast frame, and set a view's background on old and new API levels.
 */
package com.kwai.android.widget.support.toast;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;

import com.kwai.android.widget.R;

final class KwaiToastUtils {

    private KwaiToastUtils() {}

    /**
     * 为Drawable染色
     */
    static Drawable tintIcon(Drawable drawable, int color) {
        // SRC_IN keeps the drawable's alpha shape but replaces its colours; the same drawable
        // instance is modified and returned.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * 为toast背景染色
     */
    static Drawable tint9PatchDrawableFrame(Context context, int backgroundColor) {
        // The cast requires toast_frame to resolve to a nine-patch; any other type throws
        // ClassCastException.
        NinePatchDrawable toastDrawable = (NinePatchDrawable) getDrawable(context, R.drawable.toast_frame);
        return tintIcon(toastDrawable, backgroundColor);
    }

    /**
     * 设置控件背景
     */
    @SuppressWarnings({"deprecation"})
    static void setBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 获取图片
     */
    static Drawable getDrawable(Context context, int resourceId) {
        return AppCompatResources.getDrawable(context, resourceId);
    }

    /**
     * 获取颜色
     */
    static int getColor(Context context, int resourceId) {
        return ContextCompat.getColor(context, resourceId);
    }
}
