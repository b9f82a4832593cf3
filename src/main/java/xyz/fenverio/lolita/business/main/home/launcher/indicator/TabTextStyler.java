/*
 * An IIndicator that returns no view and no layout params, so the tab layout gets nothing to
 * place; its only effect is onPageSelected recolouring the tab text. Measuring and scroll
 * callbacks do nothing, so colours change only when a page becomes selected, not while swiping.
 */
package xyz.fenverio.lolita.business.main.home.launcher.indicator;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.indicator.IIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

/**
 * Has no view of its own; it marks the selected channel tab by its text colour: black for the
 * selected tab, the tabs' dimmed black (alpha 0x61) for the others.
 */
public final class TabTextStyler implements IIndicator {

  private KwaiTabLayout tabLayout;

  @Override
  public final void attachTabLayout(KwaiTabLayout kwaiTabLayout) {
    tabLayout = kwaiTabLayout;
  }

  @Override
  public final View getView() {
    return null;
  }

  @Override
  public final FrameLayout.LayoutParams getIndicatorLayoutParams() {
    return null;
  }

  @Override
  public final void onMeasureCurrentTabSize(int index, int tabWidth, int tabPadding) {
  }

  @Override
  public final void onPageScrolled(ITab tabView, int position, float positionOffset,
      int positionOffsetPixels, boolean needsOffsetCorrection) {
  }

  @Override
  public final void onPageSelected(int position) {
    // Skips recolouring until attachTabLayout has supplied a layout.
    if (tabLayout == null) {
      return;
    }
    // Every tab is rewritten on each selection, so the previously selected tab is dimmed in the
    // same pass without being remembered.
    for (int i = 0; i < tabLayout.getTabSize(); i++) {
      tabLayout.getTab(i).setTextColor(
          Color.parseColor(i == position ? "#FF121212" : "#61000000"));
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }
}
