package xyz.fenverio.lolita.business.main.im.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;

public final class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
  private Context context;

  public BottomSpacingDecoration(Context context) {
    this.context = context;
  }

  @Override
  public final void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);
    int viewType = parent.getAdapter().getItemViewType(position);
    // Header and footer rows get no bottom gap. Every other row gets 4dp, which is 12px at density
    // 3.0. The explicit 0 replaces whatever the Rect already held.
    if (KwaiViewType.isFooterViewType(viewType) || KwaiViewType.isHeaderViewType(viewType)) {
      outRect.bottom = 0;
    } else {
      outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
          context.getResources().getDisplayMetrics());
    }
  }
}
