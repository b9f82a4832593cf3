/*
 * Draws a bitmap clipped to a rounded rectangle. The constructor wraps the bitmap in a clamping
 * BitmapShader on an anti-aliased Paint and fixes the corner radius at 4dp. setBounds keeps a
 * float copy of the bounds, and draw fills that rectangle through the shader. setBounds has to run
 * before draw, because the float bounds stay null until then.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import cn.elnenia.android.lib.ContextProvider;

import java.util.Objects;

public final class RoundRectBitmapDrawable extends Drawable implements RadiusProvider {
  private Bitmap bitmap;
  private BitmapShader shader;
  private Paint paint;
  private RectF bounds;
  private float radius;

  public RoundRectBitmapDrawable(Bitmap bitmap) {
    this.bitmap = bitmap;
    // The shader has no local matrix, so the bitmap is painted at its own pixel size from the
    // canvas origin. Beyond the bitmap's edges, CLAMP repeats the edge pixels instead of scaling
    // the image to the bounds.
    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setShader(shader);
    // Read once from the application context, so it does not follow later density changes; at
    // density 3.0 the 4dp radius becomes 12px.
    radius =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4,
            ContextProvider.getContext().getResources().getDisplayMetrics());
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else {
      if (o != null) {
        return this.getClass() == o.getClass()
            && Float.compare(((RoundRectBitmapDrawable) o).radius, this.radius) == 0
            && Objects.equals(this.bitmap, ((RoundRectBitmapDrawable) o).bitmap);
      } else {
        return false;
      }
    }
  }

  @Override
  public final int hashCode() {
    // radius is boxed to Float here, which agrees with the Float.compare test in equals.
    return Objects.hash(new Object[] {this.bitmap, this.radius});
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
  public final void draw(Canvas canvas) {
    canvas.drawRoundRect(bounds, radius, radius, paint);
  }

  @Override
  public final int getOpacity() {
    // Translucent because the rounded corners leave pixels uncovered.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public final int getIntrinsicHeight() {
    return bitmap.getHeight();
  }

  @Override
  public final int getIntrinsicWidth() {
    return bitmap.getWidth();
  }

  @Override
  public final void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public final void setColorFilter(ColorFilter cf) {
    paint.setColorFilter(cf);
  }
}
