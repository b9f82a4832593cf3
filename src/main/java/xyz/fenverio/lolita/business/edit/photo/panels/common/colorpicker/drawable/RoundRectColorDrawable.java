/*
 * Fills its bounds with a single colour as a rounded rectangle with a 4dp corner radius, using an
 * anti-aliased Paint set up in the constructor. setBounds stores the float rectangle that draw
 * uses, so it must run before draw. No intrinsic size is given, so the drawable takes whatever
 * bounds its host assigns.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import cn.elnenia.android.lib.ContextProvider;

import java.util.Objects;

public final class RoundRectColorDrawable extends Drawable implements RadiusProvider {

  private float radius;
  private Paint paint;
  private RectF bounds;

  /**
   * Assigning color after construction changes equals and hashCode but not what draw paints,
   * because the paint's colour is set only in the constructor.
   */
  public int color;

  @Override
  public final void draw(Canvas canvas) {
    canvas.drawRoundRect(bounds, radius, radius, paint);
  }

  @Override
  public final int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final void setAlpha(int alpha) {
    // Paint.setAlpha replaces the alpha channel of the paint colour, so the fill colour's own
    // alpha is lost once this is called.
    paint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }

  @Override
  public final float getRadius() {
    return radius;
  }

  @Override
  public final void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);
    bounds = new RectF(left, top, right, bottom);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      if (o != null) {
        return this.getClass() == o.getClass()
            && Float.compare(((RoundRectColorDrawable) o).radius, this.radius) == 0
            && this.color == ((RoundRectColorDrawable) o).color;
      } else {
        return false;
      }
    }
  }

  @Override
  public final int hashCode() {
    return Objects.hash(new Object[] {this.radius, this.color});
  }

  public RoundRectColorDrawable(int color) {
    radius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4,
            ContextProvider.getContext().getResources().getDisplayMetrics());
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(color);
    this.color = color;
  }
}
