/*
 * Sets horizontal gaps around each RecyclerView item. The item at layout position 0 gets 14dp on
 * its leading side and 2dp on its trailing side, and every other item gets 2dp on both sides. Top
 * and bottom are always 0, and which side counts as leading is chosen from the locale's text
 * direction rather than the view's.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.common.colorpicker.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.utils.RtlUtil;

public final class SpaceDecoration extends RecyclerView.ItemDecoration {
  @Override
  public final void getItemOffsets(
      Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
    // The base call fills outRect, but each branch below overwrites all four sides, so its values
    // never survive.
    super.getItemOffsets(outRect, child, parent, state);
    // Children attached to a RecyclerView carry RecyclerView.LayoutParams, which supply the layout
    // position tested below.
    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
    // The first item gets a wider leading margin, mirrored for RTL locales.
    if (lp.getViewLayoutPosition() == 0) {
      if (!RtlUtil.isRtlByLocale()) {
        // Dips are converted with the child's display metrics and then truncated by the int cast;
        // at density 1.5, 14dp gives 21px and 2dp gives 3px.
        outRect.left =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    14,
                    child.getContext().getResources().getDisplayMetrics());
        outRect.top = 0;
        outRect.right =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2,
                    child.getContext().getResources().getDisplayMetrics());
        outRect.bottom = 0;
      } else {
        outRect.left =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2,
                    child.getContext().getResources().getDisplayMetrics());
        outRect.top = 0;
        outRect.right =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    14,
                    child.getContext().getResources().getDisplayMetrics());
        outRect.bottom = 0;
      }
    } else {
      // Two neighbouring items each add 2dp on their facing sides, so the visible gap between them
      // is 4dp.
      outRect.left =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  2,
                  child.getContext().getResources().getDisplayMetrics());
      outRect.top = 0;
      outRect.right =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  2,
                  child.getContext().getResources().getDisplayMetrics());
      outRect.bottom = 0;
    }
  }
}
