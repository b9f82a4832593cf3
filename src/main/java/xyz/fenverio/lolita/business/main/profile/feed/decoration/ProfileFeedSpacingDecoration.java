/*
 * Adds a fixed top gap above every feed item except the first, so items are separated without
 * space above the list.
 */
package xyz.fenverio.lolita.business.main.profile.feed.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ProfileFeedSpacingDecoration extends RecyclerView.ItemDecoration {
  private int spacing;
  private Context context;

  public ProfileFeedSpacingDecoration(Context context, int spacing) {
    this.spacing = spacing;
    this.context = context;
  }

  @Override
  public final void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    // This can be RecyclerView.NO_POSITION for a view being removed, which is not 0 and so still
    // gets the gap.
    final int adapterPosition = parent.getChildAdapterPosition(view);
    // The first item gets no top spacing
    if (adapterPosition == 0) {
      return;
    }
    // 基础间隙
    outRect.top = spacing;

  }
}
