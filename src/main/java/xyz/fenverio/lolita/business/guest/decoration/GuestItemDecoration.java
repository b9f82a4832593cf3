/*
 * Adds a fixed vertical gap above list rows by setting only the top offset, which is taken from
 * the spacing given to the constructor.
 */
package xyz.fenverio.lolita.business.guest.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 除第一项外，在每项上方留出间距
 */

public final class GuestItemDecoration extends RecyclerView.ItemDecoration
{
    private Context context;
    private int spacing;

    public GuestItemDecoration(Context context, int spacing) {
        this.spacing = spacing;
        this.context = context;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, and such a
        // view still gets the gap because only position 0 is skipped.
        final int position = parent.getChildAdapterPosition(view);
        int topOffset = spacing;
        if (position == 0) return;

        rect.top = topOffset;
    }
}
