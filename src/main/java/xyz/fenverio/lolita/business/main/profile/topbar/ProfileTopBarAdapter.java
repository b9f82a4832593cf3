/*
 * Supplies the three slots of the profile top bar. The start slot holds a settings icon and the
 * center slot holds a single-line title; the end slot is left empty. The start and center builders
 * create their container the first time, when childView is null. After that they reuse it, finding
 * the inner view as child 0, so only the icon or the title text is refreshed on each bind.
 * setTitle stores the text and asks the base adapter to refresh, which leads getCenterView to read
 * the new value.
 */
package xyz.fenverio.lolita.business.main.profile.topbar;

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

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.profile.presenter.ProfileTopBarPresenter;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.data.Font;

public final class ProfileTopBarAdapter extends BaseTopBarAdapter {

  private ProfileTopBarPresenter presenter;

  protected String title = "";

  public ProfileTopBarAdapter(Activity activity,
      ProfileTopBarPresenter presenter) {
    super(activity);

    this.presenter = presenter;
  }

  /**
   * Converts density-independent pixels using the screen metrics, and the cast truncates any
   * fraction. For example, at a density of 2.0, 24 dp becomes 48 px, and at 1.5 it becomes 36 px.
   */
  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp,
        mActivity.getResources().getDisplayMetrics());
  }

  @Override
  public final View getStartView(View childView, ViewGroup parent) {
    ImageView settingView;
    Context context = parent.getContext();

    if (childView == null) {
      FrameLayout layout = new FrameLayout(context);
      layout.setLayoutParams(new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width),
          ViewGroup.LayoutParams.MATCH_PARENT));

      settingView = new ImageView(context);
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dpToPx(24),
          dpToPx(24));
      layoutParams.gravity = Gravity.CENTER;
      settingView.setLayoutParams(layoutParams);
      layout.addView(settingView);
      // The center view is positioned relative to this id, so the start container must keep it.
      layout.setId(R.id.top_bar_start_btn_view_id);

      childView = layout;
    } else {
      // This cast relies on the container that was created above, with the icon as its only child.
      settingView = (ImageView) ((ViewGroup) childView).getChildAt(0);
    }
    // The icon and tint are set on every call, so a reused container is redrawn too.
    settingView.setImageResource(R.drawable.ic_nav_setting);
    DrawableTint.tintImage(settingView, R.color.selector_dark_color_button);

    return childView;
  }

  @Override
  public final View getCenterView(View childView, ViewGroup parent) {
    Context context = parent.getContext();
    TextView titleView;

    if (childView == null) {
      FrameLayout layout = new FrameLayout(context);

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The title container is stretched between the start and end button ids.
      layoutParams.addRule(RelativeLayout.END_OF, R.id.top_bar_start_btn_view_id);
      layoutParams.addRule(RelativeLayout.START_OF, R.id.top_bar_end_btn_view_id);
      layout.setLayoutParams(layoutParams);

      titleView = new TextView(context);
      titleView.setTextColor(0xff121212);
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
      titleView.setMaxLines(1);
      titleView.setGravity(Gravity.CENTER);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());

      FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams2.setMarginStart(dpToPx(10));
      layoutParams2.setMarginEnd(dpToPx(10));

      layout.addView(titleView, layoutParams2);

      childView = layout;
    } else {
      titleView = (TextView) ((ViewGroup) childView).getChildAt(0);
    }

    if (!TextUtils.isEmpty(title)) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);
    } else {
      // INVISIBLE, rather than GONE, keeps the title's space in the layout while the title is null
      // or empty.
      titleView.setVisibility(View.INVISIBLE);
    }

    return childView;
  }

  public final void setTitle(String title) {
    this.title = title;
    // Only getCenterView reads title, so item 1 is the one refreshed here.
    notifyItemChanged(1);
  }

  @Override
  public final View getEndView(View childView, ViewGroup parent) {
    return null;
  }
}
