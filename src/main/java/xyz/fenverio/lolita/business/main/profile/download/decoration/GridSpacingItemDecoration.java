/*
 * Sets per-item offsets for a grid laid out in three columns, where an item's column is its
 * adapter position modulo 3. Every item gets a bottom gap equal to spacing, and only the
 * horizontal gaps depend on the column and on includeEdge.
 */
package xyz.fenverio.lolita.business.main.profile.download.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private int spacing;
  private boolean includeEdge;

  public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view); // item position

    outRect.bottom = spacing;

    // Middle column (positions 1, 4, 7, ...): with spacing 30 it gets 10 on each side.
    if ((position + 2) % 3 == 0) {
      outRect.right = (int) (spacing / 3.f);
      outRect.left = (int) (spacing / 3.f);
    }

    // With includeEdge, the first and last columns get two thirds of spacing on their outer side
    // (spacing 30: position 0 gets left 20, position 2 gets right 20). Without it, the same amount
    // goes on their inner side.
    if (includeEdge) {
      if (position % 3 == 0) {
        outRect.left = (int) (spacing / 3.f * 2);
      } else {
        if ((position + 1) % 3 == 0) {
          outRect.right = (int) (spacing / 3.f * 2);
        }
      }
    } else {
      if (position % 3 == 0) {
        outRect.right = (int) (spacing / 3.f * 2);
      } else {
        if ((position + 1) % 3 == 0) {
          outRect.left = (int) (spacing / 3.f * 2);
        }
      }
    }
  }
}
