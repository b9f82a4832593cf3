/*
 * A frame layout showing a centered "w:h" label whose two numbers come from the widthRatio and
 * heightRatio XML attributes. The label's text color follows the view's selected state: dark when
 * selected, white otherwise.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.canvas.tabs.ratio.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.fenverio.lolita.business.R;

public class RatioView extends FrameLayout {
  private TextView label;
  private int widthRatio = 0;
  private int heightRatio = 0;

  public RatioView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // A missing attribute defaults to 0, which shows as "0:0"; the array is recycled right after
    // both reads.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
    widthRatio = array.getInt(R.styleable.RatioView_widthRatio, 0);
    heightRatio = array.getInt(R.styleable.RatioView_heightRatio, 0);
    array.recycle();

    label = new TextView(context);

    // A ColorStateList picks the first matching state set, so the selected entry must come before
    // the empty catch-all entry.
    ColorStateList colorStateList = new ColorStateList(new int[][]{
        new int[]{ android.R.attr.state_selected},
        new int[]{}
    }, new int[]{
        Color.parseColor("#FF121212"),
        Color.parseColor("#ffffff")
    });

    label.setTextColor(colorStateList);
    label.setGravity(Gravity.CENTER);
    LayoutParams params = new LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT
    );
    params.gravity = Gravity.CENTER;
    label.setLayoutParams(params);
    label.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
    // The text is built once here from the attribute values.
    label.setText(widthRatio +":"+heightRatio);
    addView(label);
  }

  public int getHeightRatio() {
    return heightRatio;
  }

  /**
   * Changes only the stored number; the label keeps the text set in the constructor.
   */
  public void setHeightRatio(int heightRatio) {
    this.heightRatio = heightRatio;
  }
}
