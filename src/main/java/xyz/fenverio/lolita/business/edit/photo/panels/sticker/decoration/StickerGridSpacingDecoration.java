/*
 * Lays out stickers in a four-column grid. For each child it picks left and right insets from the
 * child's column, and mirrors them when the parent is laid out right to left. Every row except the
 * first also gets a top gap from a dimension resource. Insets are written in dp and converted to
 * pixels with the display metrics of the context given to the constructor.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

public final class StickerGridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used both for the dp-to-pixel conversion and for reading the top-gap dimension.
     */
    private Context context;

    public StickerGridSpacingDecoration(Context c) {
        context = c;
    }

    /**
     * Scales dp by the screen density, so at a density of 2.0, 16 dp becomes 32.0 px; callers
     * truncate the result to int.
     */
    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Four items per row: the horizontal offsets depend on the column and the layout direction.
        int position = parent.getChildAdapterPosition(view) + 1;
        if (RtlUtil.isRtl(parent)) {
            // Mirror of the left-to-right table below: the column an item sits in keeps the same
            // inset widths, with left and right swapped.
            switch (position % 4) {
                case 0:
                    outRect.left = (int) (dpToPx(16));
                    outRect.right = (int) (dpToPx(4));
                    break;
                case 1:
                    outRect.left = (int) (dpToPx(4));
                    outRect.right = (int) (dpToPx(16));
                    break;
                case 2:
                    outRect.left = (int) (dpToPx(8));
                    outRect.right = (int) (dpToPx(12));
                    break;
                case 3:
                    outRect.left = (int) (dpToPx(12));
                    outRect.right = (int) (dpToPx(8));
                    break;
                default:
                    break;
            }

        } else {
            // Adapter position 0 becomes 1 and gets 16 left and 4 right; position 3 becomes 4,
            // lands in case 0, and gets 4 left and 16 right. Each inner gap is the sum of two
            // neighbouring insets: 4+12, 8+8 and 12+4, or 16 dp each, matching the 16 dp outer
            // edges.
            switch (position % 4) {
                case 0:
                    outRect.left = (int) (dpToPx(4));
                    outRect.right = (int) (dpToPx(16));
                    break;
                case 1:
                    outRect.left = (int) (dpToPx(16));
                    outRect.right = (int) (dpToPx(4));
                    break;
                case 3:
                    outRect.left = (int) (dpToPx(8));
                    outRect.right = (int) (dpToPx(12));
                    break;
                case 2:
                    outRect.left = (int) (dpToPx(12));
                    outRect.right = (int) (dpToPx(8));
                    break;
                default:
                    break;
            }

        }

        // Adapter positions 0 to 3 form the first row, so they get no top gap.
        if (parent.getChildAdapterPosition(view) >= 4) {
            outRect.top = (int) context.getResources().getDimension(
                    R.dimen.edit_photo_sticker_item_margin);
        } else {
            outRect.top = 0;
        }
    }
}
