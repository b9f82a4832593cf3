/*
 * Builds the three slots of a top bar (a back icon at the start, a "more" icon at the end and an
 * empty view in the centre) and tints both icons from one alpha value. Each slot reuses the view
 * it is handed when one is passed in. setAlpha stores the new alpha, drops the cached tint and
 * asks positions 0 and 2 to rebind. On that rebind, getStartView and getEndView call applyTint,
 * which rebuilds the tint once and shares it between both icons. Until the alpha passes 0.7 the
 * icons stay white; they then fade to black as it reaches 1.
 */
package xyz.fenverio.lolita.business.detail.adapter;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.elnenia.android.lib.ContextProvider;

import com.kwai.android.widget.support.topbarview.adapter.BaseTopBarAdapter;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;

public final class DetailTopBarAdapter extends BaseTopBarAdapter {
  /**
   * Starts at 0, so both icons are white until setAlpha is called.
   */
  private float alpha;
  /**
   * Shared by both icons. Null means the next applyTint must rebuild it from the current alpha.
   */
  private ColorStateList tintList;
  /**
   * A value of 0 marks the colour as not loaded yet, so loadColors reads each resource only once.
   */
  private int whiteColor;
  private int darkColor;

  public DetailTopBarAdapter(Activity activity) {
    super(activity);
  }

  @Override
  public final View getStartView(View reuseView, ViewGroup parent) {
    ImageView backBtn;
    Context context = parent.getContext();
    // A new slot is a FrameLayout whose only child is the icon. The reuse branch below relies on
    // that shape when it takes child 0.
    if (reuseView == null) {
      FrameLayout container = new FrameLayout(context);
      container.setLayoutParams(new RelativeLayout.LayoutParams(
          (int) context.getResources().getDimension(R.dimen.top_bar_btn_width),
          ViewGroup.LayoutParams.MATCH_PARENT));
      backBtn = new ImageView(context);
      FrameLayout.LayoutParams imgLp =
          new FrameLayout.LayoutParams(dip2px(24), dip2px(24));
      imgLp.gravity = Gravity.CENTER;
      backBtn.setLayoutParams(imgLp);
      container.addView(backBtn);
      reuseView = container;
    } else {
      backBtn = (ImageView) ((ViewGroup) reuseView).getChildAt(0);
    }
    // The icon and layout direction are set only the first time. The locale-based direction lets
    // the auto-mirrored back arrow flip in right-to-left languages.
    if (backBtn.getDrawable() == null) {
      int direction = RtlUtil.isRtlByLocale() ? View.LAYOUT_DIRECTION_RTL
          : View.LAYOUT_DIRECTION_LTR;
      reuseView.setLayoutDirection(direction);
      backBtn.setImageResource(R.drawable.auto_mirrored_nav_back_white);
    }
    // Runs on every bind, not only on creation, so a reused view picks up a tint changed by
    // setAlpha.
    applyTint(backBtn);
    return reuseView;
  }

  @Override
  public final View getEndView(View reuseView, ViewGroup parent) {
    ImageView moreBtn;
    Context context = parent.getContext();
    if (reuseView == null) {
      FrameLayout container = new FrameLayout(context);
      container.setLayoutParams(new RelativeLayout.LayoutParams(dip(64),
              ViewGroup.LayoutParams.MATCH_PARENT));
      moreBtn = new ImageView(context);
      FrameLayout.LayoutParams imgLp =
          new FrameLayout.LayoutParams(dip(24), dip(24));
      imgLp.gravity = Gravity.CENTER;
      moreBtn.setLayoutParams(imgLp);
      container.addView(moreBtn);
      reuseView = container;
    } else {
      moreBtn = (ImageView) ((ViewGroup) reuseView).getChildAt(0);
    }
    if (moreBtn.getDrawable() == null) {
      moreBtn.setImageResource(R.drawable.ic_article_more);
    }
    applyTint(moreBtn);
    return reuseView;
  }

  /**
   * Converts dp to pixels and truncates the result; for example, 64dp at density 1.5 gives 96px.
   */
  private int dip(int dipValue) {
    Resources r = mActivity.getResources();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dipValue, r.getDisplayMetrics());
  }

  @Override
  public final View getCenterView(View reuseView, ViewGroup parent) {
    // The centre is a blank placeholder and needs no tint, so a reused view is returned as it is.
    if (reuseView != null) {
      return reuseView;
    }
    return new View(parent.getContext());
  }

  public final void setAlpha(float alpha) {
    this.alpha = alpha;
    // Clearing the cache makes the next applyTint rebuild the colours for the new alpha.
    tintList = null;
    // refresh the start and end items
    notifyItemChanged(0);
    notifyItemChanged(2);
  }

  private void applyTint(ImageView imageView) {
    // The rebuild happens only once per alpha change; after that, later icons share the same list.
    if (tintList == null) {
      loadColors();
      updateTint(alpha);
    }
    imageView.setImageTintList(tintList);
  }

  /**
   * The colours come through ContextProvider's context rather than the activity.
   */
  private void loadColors() {
    if (whiteColor == 0) {
      whiteColor = ContextProvider.getContext().getResources()
              .getColor(R.color.white_button_press_color);
    }
    if (darkColor == 0) {
      darkColor = ContextProvider.getContext().getResources()
              .getColor(R.color.dark_button_press_color);
    }
  }

  private void updateTint(float alpha) {
    float t;
    // Maps alpha to a blend factor t: up to 0.7 gives 0, above 1 gives 1, and the range between is
    // linear. For example, alpha 0.85 gives t = 0.15 / 0.3 = 0.5.
    if (alpha <= 0.7f) {
      t = 0f;
    } else if (alpha <= 1f) {
      t = (alpha - 0.7f) / 0.3f;
    } else {
      t = 1f;
    }
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    // ArgbEvaluator blends each channel separately, so t = 0.5 yields a mid grey for the icon and
    // a half blend of the two press colours.
    int iconColor = (int)argbEvaluator.evaluate(t, Color.WHITE, Color.BLACK);
    int pressColor = (int)argbEvaluator.evaluate(t, whiteColor, darkColor);
    // The pressed state must come first, because a ColorStateList uses the first spec that matches
    // and the empty spec matches every state.
    int[][] states = new int[2][];
    states[0] = new int[] {android.R.attr.state_pressed};
    states[1] = new int[0];
    int[]  colors = new int[2];
    colors[0] = pressColor;
    colors[1] = iconColor;
    tintList = new ColorStateList(states, colors);
  }
}
