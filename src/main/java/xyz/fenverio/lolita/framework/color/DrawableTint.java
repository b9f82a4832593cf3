/*
 * Helpers that tint an ImageView's drawable from a color resource and give a solid-color view
 * background a darker pressed state.
 */
package xyz.fenverio.lolita.framework.color;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;

public final class DrawableTint {


    /**
     * colorRes is loaded as a ColorStateList, so a selector resource tints per state; the wrapped
     * drawable is set back on the view so the tint shows.
     */
    public static void tintImage(ImageView imageView, int colorRes) {
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable());
        ColorStateList colorStateList = imageView.getContext().getResources()
                .getColorStateList(colorRes);
        DrawableCompat.setTintList(drawable, colorStateList);

        imageView.setImageDrawable(drawable);
    }

    /**
     * Only ColorDrawable backgrounds change; any other kind returns untouched, and exceptions are
     * printed rather than thrown.
     */
    public static void tintBackground(View view) {
        try {
            Drawable background = view.getBackground();
            Drawable wrapDrawable = DrawableCompat.wrap(background);

            // States match in order: the pressed entry comes first, and the empty set last matches
            // every state and acts as the default.
            final int[][] states = new int[][] { new int[] {android.R.attr.state_pressed}, new int[] {}};
            int color;
            if (background instanceof ColorDrawable) {
                color = ((ColorDrawable) background).getColor();
            } else {
                return;
            }
            // The pressed state uses the color darkened by 10 per channel; every other state keeps
            // the original color.
            int[] colorList = new int[] {ColorUtils.darkenColor(color), color};

            ColorStateList colorStateList = new ColorStateList(states, colorList);
            DrawableCompat.setTintList(wrapDrawable, colorStateList);
            view.setBackground(wrapDrawable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
