/*
 * A frame layout holding a single centered icon that shows the selected or unselected drawable. It
 * picks the drawable from the selection state at construction, and setSelected swaps it on each
 * call.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import xyz.fenverio.lolita.business.R;

public class UnSelectedView extends FrameLayout {
  /**
   * Field initializers run after the superclass constructor, so getContext() already returns the
   * context passed in.
   */
  private ImageView icon = new ImageView(getContext());
  public UnSelectedView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    icon.setLayoutParams(params);
    if (isSelected()) {
      icon.setImageResource(R.drawable.ic_edit_canvas_unselected_selected);
    }else {
      icon.setImageResource(R.drawable.ic_edit_canvas_unselected_unselect);
    }
    addView(icon);
  }

  /**
   * super runs first so isSelected() and drawable state match before the icon is swapped.
   */
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(selected);

    if (selected) {
      icon.setImageResource(R.drawable.ic_edit_canvas_unselected_selected);
    }else {
      icon.setImageResource(R.drawable.ic_edit_canvas_unselected_unselect);
    }
  }
}
