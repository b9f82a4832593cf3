/*
 * Builds a new bitmap with a watermark band drawn above the given image. The watermark layout is
 * inflated, measured against the screen width minus a start margin, and rendered to its own
 * bitmap. It is then scaled by the ratio of image width to screen width and drawn on a white
 * canvas, with top and bottom margins and the image placed below. The input bitmap is only read;
 * the returned bitmap is a new allocation.
 */
package xyz.fenverio.lolita.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

/**
 * 注意内存溢出、native内存溢出的问题
 * 传入的bitmap参数接口内部未释放，使用完需由调用方回收
 */
public final class WaterMarker {

    public static Bitmap addWatermark(Context context, Bitmap bitmap) {
        // Null or recycled input returns null before any layout is inflated.
        if (bitmap == null || bitmap.isRecycled()) return null;
        Bitmap resultBitmap = null;

        try {
            final WindowManager wm =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            final LayoutInflater inflater = LayoutInflater.from(context);
            final View markLayout =
                    inflater.inflate(R.layout.water_marker_layout, null);

            final int wartMarkerMarginStart =
                    (int) context.getResources().getDimension(R.dimen.wart_marker_margin_start);

            // The same AT_MOST spec caps both the width and the height of the layout at the screen
            // width minus the start margin.
            final int spec = View.MeasureSpec.makeMeasureSpec(
                    outMetrics.widthPixels - wartMarkerMarginStart, View.MeasureSpec.AT_MOST);
            markLayout.measure(spec, spec);
            markLayout.layout(0, 0, markLayout.getMeasuredWidth(), markLayout.getMeasuredHeight());
            Bitmap markBitmap = Bitmap.createBitmap(markLayout.getMeasuredWidth(),
                    markLayout.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(markBitmap);
            markLayout.draw(mCanvas);

            // Scales the mark as if the screen width mapped onto the image width. For an image
            // 2160 wide on a 1080 screen, the ratio is 2, so a 600x80 mark with a 40-pixel margin
            // becomes 1160x160. The margin is subtracted after scaling and is not itself scaled.
            final float ratio = (float) bitmap.getWidth() / (float) outMetrics.widthPixels;
            final int scaleWidth = (int) (markBitmap.getWidth() * ratio) - wartMarkerMarginStart;
            final int scaleHeight = (int) (markBitmap.getHeight() * ratio);
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(markBitmap, scaleWidth, scaleHeight, false);
            markBitmap.recycle();

            final int top =
                    (int) context.getResources().getDimension(R.dimen.wart_marker_margin_top);
            final int bottom =
                    (int) context.getResources().getDimension(R.dimen.wart_marker_margin_bottom);
            // For RTL locales the mark's right edge sits one margin in from the image's right
            // edge; otherwise its left edge sits one margin from the left.
            final int start = RtlUtil.isRtlByLocale() ?
                    bitmap.getWidth() - scaleBitmap.getWidth() - wartMarkerMarginStart : wartMarkerMarginStart;
            // The result is taller than the input by the mark plus both margins, and the image is
            // drawn below them.
            final int height =
                    bitmap.getHeight() + top
                            + scaleBitmap.getHeight() + bottom;

            resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // Fills with white so the margins and the area beside the mark are not left
            // transparent.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(scaleBitmap, start, top, null);
            canvas.drawBitmap(bitmap, 0, top + scaleBitmap.getHeight() + bottom, null);
            scaleBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultBitmap;
    }

}
