/*
 * Adds the same top gap, in pixels, above every RecyclerView item. topOffset is public and read on
 * each layout pass, so a new value takes effect the next time the offsets are computed.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
  private Context context;
  public int topOffset;

  public SpaceItemDecoration(Context context, int padding) {
    topOffset = padding;
    this.context = context;
  }


  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    outRect.top = topOffset;
  }
}
