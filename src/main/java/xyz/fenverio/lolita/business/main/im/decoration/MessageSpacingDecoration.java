package xyz.fenverio.lolita.business.main.im.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.utils.RtlUtil;

public final class MessageSpacingDecoration extends RecyclerView.ItemDecoration {
  private Context context;

  public MessageSpacingDecoration(Context context) {
    this.context = context;
  }

  private float getSpacing() {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
        context.getResources().getDisplayMetrics());
  }

  @Override
  public final void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    // In right-to-left layouts the leading edge is the right side. The first item gets no leading
    // gap, and every item gets a 4dp trailing gap (8px at density 2.0).
    if (RtlUtil.isRtl(parent)) {
      if (position != 0) {
        outRect.right = (int) getSpacing();
      }
      outRect.left = (int) getSpacing();
    } else {
      if (position != 0) {
        outRect.left = (int) getSpacing();
      }
      outRect.right = (int) getSpacing();
    }
  }
}
