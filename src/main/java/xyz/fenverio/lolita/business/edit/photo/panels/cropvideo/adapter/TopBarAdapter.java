/*
 * Builds the top bar's center button, whose icon is a pause image while the public playing flag is
 * set and a start image otherwise. The presenter writes that flag when the preview player's state
 * changes and then asks the adapter to refresh. getCenterView either builds a new ripple-backed
 * frame with a padded 24dp icon or reuses a recycled one, and in both cases it sets the icon from
 * the flag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.cropvideo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.adapter.CloseTickTopBarAdapter;

public final class TopBarAdapter extends CloseTickTopBarAdapter {
  /**
   * Read only inside getCenterView, so changing it has no effect on screen until the center view
   * is requested again.
   */
  public boolean playing = false;

  public TopBarAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public View getCenterView(View recycledView, ViewGroup outerContainer) {
    Context context = outerContainer.getContext();
    View container;
    ImageView centerIcon;

    // A recycled view is assumed to be the FrameLayout built below, with the icon as child 0, so
    // changing this layout breaks the cast in the else branch.
    if (recycledView == null) {

      container = new FrameLayout(context);
      // The width comes from a dimension resource whose float value is truncated to whole pixels,
      // and the height fills the parent.
      ViewGroup.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width),
          RelativeLayout.LayoutParams.MATCH_PARENT);
      container.setLayoutParams(containerLayoutParams);

      centerIcon = new ImageView(context);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      layoutParams.gravity = Gravity.CENTER;
      centerIcon.setLayoutParams(layoutParams);
      // With 3dp of padding on each side of a 24dp icon, 18dp is left for the image.
      int padding = dip2px(3);
      centerIcon.setPaddingRelative(padding, padding, padding, padding);
      ((ViewGroup) container).addView(centerIcon);

      container.setBackgroundResource(R.drawable.ripple_background_bg);

    } else {
      container = recycledView;
      centerIcon = (ImageView) ((ViewGroup) container).getChildAt(0);
    }
    // The icon is picked after both branches, so a reused view also shows the current flag and not
    // the one it had when it was built.
    if (playing) {
      centerIcon.setImageResource(R.drawable.ic_download_pause);
    } else {
      centerIcon.setImageResource(R.drawable.ic_download_start);
    }
    return container;
  }
}
