/*
 * Adds start padding before the first frame and end padding after the last. With reversed set, the
 * left and right sides swap for a right-to-left strip.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import xyz.fenverio.lolita.business.R;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {
  private boolean reversed;

  public SpacingDecoration(boolean reversed) {
    this.reversed = reversed;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);

    int pos = parent.getChildAdapterPosition(view);
    int spacing = 0;
    final RecyclerView.Adapter adapter = parent.getAdapter();

    // With a single item only this branch runs, so that item gets start padding but no end
    // padding.
    if (pos == 0) {
      spacing = (int) view.getContext().getResources().getDimension(R.dimen.edit_video_crop_time_frame_padding_start);
      if (!reversed) {
        outRect.left = spacing;
      } else {
        outRect.right = spacing;
      }
    } else if (adapter != null && pos == adapter.getItemCount() - 1) {
      spacing = (int) view.getContext().getResources().getDimension(R.dimen.edit_video_crop_time_frame_padding_end);
      if (reversed) {
        outRect.left = spacing;
      } else {
        outRect.right = spacing;
      }
    }
  }
}
