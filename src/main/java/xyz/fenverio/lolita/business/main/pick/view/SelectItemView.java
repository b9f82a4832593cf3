/*
 * Frame layout that inflates a selection-indicator layout and shows one of three states: indicator
 * checked, plain unselected, or unselected under a semi-transparent foreground overlay.
 */
package xyz.fenverio.lolita.business.main.pick.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import xyz.fenverio.lolita.business.R;

public class SelectItemView extends FrameLayout {

  private SelectionIndicator indicator;

  public SelectItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.layout_select_item_view, this);
    indicator = (SelectionIndicator) findViewById(R.id.icon_selection_indicator);
    // Starts unselected, so a new view shows no check and no overlay.
    setState(STATE.UNSELECTED);
  }

  public final void setState(STATE state) {
    indicator.setSelected(state == STATE.SELECTED);
    if (state == STATE.UNSELECTED_WITH_SHADOW) {
      setForeground(new ColorDrawable(0xAFFFFFFF));
    } else {
      setForeground(null);
    }
  }

  public enum STATE {
    SELECTED,
    UNSELECTED,
    UNSELECTED_WITH_SHADOW,
  }
}
