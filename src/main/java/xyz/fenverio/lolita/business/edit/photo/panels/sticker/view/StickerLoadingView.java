/*
 * Draws a white anti-aliased stroked arc that starts at twelve o'clock and sweeps clockwise by
 * percent of a full circle. setPercent only stores the value. onDraw invalidates itself while
 * percent is below 1, so the arc keeps redrawing and picks up new values until it reaches a full
 * circle.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class StickerLoadingView extends View {

    /**
     * Field initialisers run after the View constructor, so getResources() is usable here.
     */
    private int size = dpToPx(58);
    private int strokeWidth = dpToPx(2);
    private Paint paint;
    private RectF arcBounds;
    private double percent;

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public StickerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        arcBounds = new RectF();
        arcBounds.set(strokeWidth * 2, strokeWidth * 2, size, size);

        // The sweep truncates to whole degrees: percent 0.25 gives 90 and 0.999 gives 359.
        canvas.drawArc(arcBounds, -90f, (int) (percent * 360), false, paint);
        // Keep redrawing until the progress arc is complete
        if (percent < 1) {
            invalidate();
        }
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }
}
