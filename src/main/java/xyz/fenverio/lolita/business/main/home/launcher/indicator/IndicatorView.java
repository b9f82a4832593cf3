/*
 * An IIndicator that the tab layout places as a fixed-size view at the bottom-left of its area,
 * then moves only through translationX. attachTabLayout must come before any position callback,
 * because barLeft reads the attached layout's tabs on every move. Measuring, selecting and
 * scrolling all go through barLeft, so the position is always computed from the tabs' current
 * bounds.
 */
package xyz.fenverio.lolita.business.main.home.launcher.indicator;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.indicator.IIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

/**
 * The bar under the selected channel tab: 16dp by 3dp, centred under the tab, sliding to the next
 * tab while the pager scrolls.
 */
public final class IndicatorView extends View implements IIndicator {

  private KwaiTabLayout tabLayout;
  private final int barWidth;
  private final int barHeight;

  public IndicatorView(Context context) {
    super(context);
    barWidth = dpToPx(16);
    barHeight = dpToPx(3);
  }

  /**
   * applyDimension returns a float and the cast truncates: 3dp at density 1.5 gives 4.5, which
   * becomes 4px.
   */
  private int dpToPx(int dp) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
        getResources().getDisplayMetrics());
  }

  public final void setIndicatorColor(int drawableRes) {
    setBackgroundResource(drawableRes);
  }

  @Override
  public final void attachTabLayout(KwaiTabLayout kwaiTabLayout) {
    tabLayout = kwaiTabLayout;
  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final FrameLayout.LayoutParams getIndicatorLayoutParams() {
    return new FrameLayout.LayoutParams(barWidth, barHeight, Gravity.BOTTOM | Gravity.START);
  }

  /** Left edge of the bar when it sits under the tab at index. */
  private float barLeft(int index) {
    View tab = tabLayout.getTab(index).getView();
    // Centres the bar: a tab at left 100 and width 80 with a 32px bar gives 100 + 24 = 124.
    return tab.getLeft() + (tab.getWidth() - barWidth) / 2f;
  }

  @Override
  public final void onMeasureCurrentTabSize(int index, int tabWidth, int tabPadding) {
    setTranslationX(barLeft(index));
  }

  @Override
  public final void onPageScrolled(ITab tabView, int position, float positionOffset,
      int positionOffsetPixels, boolean needsOffsetCorrection) {
    float from = barLeft(position);
    // Past the last tab there is no next tab, so to equals from and the bar stays put; otherwise
    // at offset 0.5 between 124 and 204 it sits at 164.
    float to = position + 1 < tabLayout.getTabSize() ? barLeft(position + 1) : from;
    setTranslationX(from + (to - from) * positionOffset);
  }

  @Override
  public final void onPageSelected(int position) {
    setTranslationX(barLeft(position));
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }
}
