/*
 * A frame holding a centered 45 dp square dot, used as one selectable arrange option; a background
 * or click listener set on the frame goes to the dot instead.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.arrange.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public final class ArrangeIndicator extends FrameLayout {
  private View dot;

  public ArrangeIndicator(Context context) {
    super(context, null, 0);
    dot = new View(getContext());
    LayoutParams dotParams = new LayoutParams((int) getIndicatorSize(), (int) getIndicatorSize());
    dotParams.gravity = Gravity.CENTER;
    dot.setLayoutParams(dotParams);
    addView(dot);
  }

  /**
   * Converts 45 dp to pixels with the display's density, e.g. 90 px at a density of 2, so the dot
   * keeps its physical size across screens.
   */
  private float getIndicatorSize() {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
        getContext().getResources().getDisplayMetrics());
  }

  @Override
  public final void setBackground(Drawable background) {
    dot.setBackground(background);
  }

  @Override
  public final void setOnClickListener(View.OnClickListener l) {
    dot.setOnClickListener(l);
  }
}
