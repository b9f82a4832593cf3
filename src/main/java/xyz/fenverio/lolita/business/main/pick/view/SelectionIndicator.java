/*
 * Custom view that draws a round selection marker. When selected it draws a filled circle with a
 * white check mark; otherwise it draws a translucent ring around a darker filled disc. setSelected
 * stores the flag and invalidates, so onDraw repaints in the new state.
 */
package xyz.fenverio.lolita.business.main.pick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SelectionIndicator extends View {

  private boolean selected = false;
  /**
   * Converted from dp once at construction; size is the far edge of the circle's bounds, and
   * strokeWidth is both the inset and the ring thickness.
   */
  private float size = dpToPx(25);
  private float strokeWidth = dpToPx(2);

  public SelectionIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private float dpToPx(float dp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
            .getDisplayMetrics()
    );
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (selected) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(Color.parseColor("#FF2453"));
      paint.setStyle(Paint.Style.FILL);

      RectF rectF = new RectF();
      // Bounds run from strokeWidth to size, for example 2dp to 25dp, which gives a 23dp circle.
      rectF.set(strokeWidth, strokeWidth, size, size);
      canvas.drawArc(rectF, -90, 360, false, paint);

      paint.setStrokeWidth(dpToPx(2));
      paint.setColor(0xFFFFFFFF);
      // Two strokes, one going down from the vertical middle and one going back up to the right,
      // form the check mark.
      canvas.drawLine(strokeWidth + dpToPx(5), size / 2, strokeWidth + dpToPx(10),
              size / 2 + dpToPx(6), paint
      );
      canvas.drawLine(strokeWidth + dpToPx(10), size / 2 + dpToPx(5),
              strokeWidth + dpToPx(18), size / 2 - dpToPx(2), paint
      );
    } else {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(strokeWidth);
      paint.setColor(Color.parseColor("#C0FFFFFF"));

      RectF rectF = new RectF();
      rectF.set(strokeWidth, strokeWidth, size, size);
      canvas.drawArc(rectF, -90, 360, false, paint);

      paint.setColor(Color.parseColor("#3D000000"));
      paint.setStyle(Paint.Style.FILL);

      // Inset by one more strokeWidth on each side, for example 4dp to 23dp, so the disc sits
      // inside the ring.
      rectF.set(2 * strokeWidth, 2 * strokeWidth, size - strokeWidth,
              size - strokeWidth
      );
      canvas.drawArc(rectF, -90, 360, false, paint);
    }
  }

  @Override
  public void setSelected(boolean selected) {
    this.selected = selected;
    invalidate();
  }
}
