package xyz.fenverio.lolita.framework.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a new ARGB_8888 bitmap. A view that is not laid out yet (for example one just
 * built in code) is measured at the size it wants and laid out first.
 */
public final class ViewBitmapUtils {

    private ViewBitmapUtils() {
    }

    public static Bitmap toBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // A bitmap needs at least one pixel each way, e.g. for an empty text.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getViewBitmap(View view) {
        return toBitmap(view);
    }
}
