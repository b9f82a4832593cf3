/*
 * Builds the top bar's start and end views in code and reuses them through convertView, building
 * them only when none is passed in. The end view reads unreadText on every call. setUnreadText
 * stores the new text and asks the adapter to refresh an item, after which getEndView shows or
 * hides the count.
 */
package xyz.fenverio.lolita.business.main.im.topbar;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarCenterTextAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImTopBarPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * Top bar of the message screen: back button, title, and the notices button with the unread
 * notice count ("0" or empty hides the count).
 */
public final class ImMessageEndButton extends BaseTopBarCenterTextAdapter {
  private final ImTopBarPresenter presenter;
  /**
   * Starts empty, so the count is hidden until setUnreadText supplies a non-zero text.
   */
  private String unreadText = "";

  public ImMessageEndButton(Activity activity, ImTopBarPresenter presenter) {
    super(activity);
    this.presenter = presenter;
  }

  @Override
  public View getStartView(View convertView, ViewGroup parent) {
    // Only the first call builds the back icon; later calls get the same frame back unchanged.
    if (convertView == null) {
      Context context = parent.getContext();
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) context.getResources()
          .getDimension(R.dimen.top_bar_btn_width), RelativeLayout.LayoutParams.MATCH_PARENT));
      ImageView icon = new ImageView(context);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      layoutParams.gravity = Gravity.CENTER;
      icon.setImageResource(R.drawable.ic_nav_back);
      // Tinting with a colour selector lets the icon change colour with its pressed or enabled
      // state.
      DrawableTint.tintImage(icon, R.color.selector_dark_color_button);
      frameLayout.addView(icon, layoutParams);
      convertView = frameLayout;
    }
    return convertView;
  }

  @Override
  public View getEndView(View convertView, ViewGroup parent) {
    TextView count;
    if (convertView == null) {
      Context context = parent.getContext();
      FrameLayout frameLayout = new FrameLayout(context);
      frameLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) context.getResources()
          .getDimension(R.dimen.top_bar_btn_width), RelativeLayout.LayoutParams.MATCH_PARENT));
      ImageView icon = new ImageView(context);
      FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      iconParams.gravity = Gravity.CENTER;
      icon.setImageResource(R.drawable.ic_im_notice);
      // The icon is added first and the count second; the reuse branch below depends on this order
      // to find the count at child index 1.
      frameLayout.addView(icon, iconParams);
      count = new TextView(context);
      count.setTextColor(0xFFFFFFFF);
      count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
      count.setGravity(Gravity.CENTER);
      count.setBackgroundResource(R.drawable.shape_im_unread_bg);
      FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, dip2px(16));
      // Pins the count to the frame's top-end corner, 8dp down.
      countParams.gravity = Gravity.TOP | Gravity.END;
      countParams.topMargin = dip2px(8);
      frameLayout.addView(count, countParams);
      convertView = frameLayout;
    } else {
      count = (TextView) ((ViewGroup) convertView).getChildAt(1);
    }
    // Null, "" and "0" all hide the count, while "3" or "99+" show it.
    boolean hasUnread = !TextUtils.isEmpty(unreadText) && !"0".equals(unreadText);
    count.setVisibility(hasUnread ? View.VISIBLE : View.GONE);
    count.setText(unreadText);
    return convertView;
  }

  public void setUnreadText(String text) {
    unreadText = text;
    // The text is not pushed to the view here; it appears when the adapter calls getEndView again
    // for the refreshed item.
    notifyItemChanged(2);
  }
}
