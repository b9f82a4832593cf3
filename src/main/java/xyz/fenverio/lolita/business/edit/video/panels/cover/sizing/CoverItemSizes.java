/*
 * Sizes the cover thumbnail strip from dimension resources and the screen width: how many items
 * fit, and how many frames each gap gets.
 */
package xyz.fenverio.lolita.business.edit.video.panels.cover.sizing;

import android.content.Context;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class CoverItemSizes {

  public static int getVisibleItemCount(Context context) {
    float width = getItemWidth(context);
    float horizontalPadWidth = context.getResources()
        .getDimension(R.dimen.cover_draggable_select_min_horizontal_padding_width);
    // Example: screen width 1080, padding 40 and item width 140 give floor(1040 / 140) = 7.
    return (int) Math.floor((ScreenSize.getScreenSize()[0] - horizontalPadWidth) / width);
  }

  public static float getItemWidth(Context context) {
    return context.getResources().getDimension(R.dimen.cover_draggable_select_item_width);
  }

  public static int getFrameCount(Context context, double videoDuration) {
    // The ratio is clamped to [1, 3] and floored, so the result is only ever 3, 6 or 9. Example: a
    // duration of 20 over 7 items gives 2.857, then 2, then 6.
    double ratio = videoDuration / (double) getVisibleItemCount(context);
    ratio = ratio > 1 ? ratio : 1;
    ratio = ratio > 3 ? 3 : ratio;
    return (int) Math.floor(ratio) * 3;
  }
}
