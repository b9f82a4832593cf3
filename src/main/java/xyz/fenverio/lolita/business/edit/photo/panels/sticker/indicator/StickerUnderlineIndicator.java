/*
 * A small bar view, 18dp by 3dp, placed under the current tab of a KwaiTabLayout by translationX.
 * It sits at the bottom with an 8dp bottom margin and starts invisible. The first onPageSelected
 * shows it and moves it to the tab. During a scroll it slides from the tab at position. When
 * scrolling goes idle it snaps back to the current tab. attachTabLayout must be called before any
 * page callback, because these paths dereference tabLayout.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.indicator;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.indicator.IIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

public final class StickerUnderlineIndicator extends View implements IIndicator {

  private int indicatorHeight;
  private int indicatorWidth;
  private KwaiTabLayout tabLayout;

  private FrameLayout.LayoutParams layoutParams;

  public final void setIndicatorColor(int drawableRes) {
    this.setBackgroundResource(drawableRes);
  }

  public StickerUnderlineIndicator(Context context) {
    super(context);
    indicatorHeight = dpToPx(3);
    indicatorWidth = dpToPx(18);

    // The width is WRAP_CONTENT here, but onMeasure fixes the measured size to indicatorWidth by
    // indicatorHeight whatever the spec.
    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, indicatorHeight);
    layoutParams.bottomMargin = dpToPx(8);
    layoutParams.gravity = Gravity.BOTTOM;

    setVisibility(INVISIBLE);
  }

  @Override
  protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setMeasuredDimension(indicatorWidth, indicatorHeight);
  }

  @Override
  public final View getView() {
    return this;
  }

  @Override
  public final FrameLayout.LayoutParams getIndicatorLayoutParams() {
    return layoutParams;
  }

  @Override
  public final void onPageScrolled(ITab currentTab, int position, float positionOffset,
      int nextPosition, boolean last) {

    // The offset is scaled by the current tab's width. For example, a 100px tab at offset 0.25
    // gives 25px, added for left-to-right layouts and subtracted for right-to-left ones.
    int distanceX = (int) (currentTab.getView().getMeasuredWidth() * positionOffset);
    if (tabLayout.isRtl()) {
      setTranslationX(
          getTabCenterX(tabLayout.getTab(position).getView()) - distanceX);
    } else {
      setTranslationX(
          getTabCenterX(tabLayout.getTab(position).getView()) + distanceX);
    }
  }

  @Override
  public final void onPageSelected(int position) {
    // This acts only while the bar is invisible, such as the first selection. Later moves come
    // from onPageScrolled and the idle reset. The post defers the move until after pending layout,
    // so the tab views have measured widths and positions.
    if (getVisibility() != VISIBLE) {
      setVisibility(VISIBLE);
      post(() -> moveToTab(position));
    }
  }

  private void moveToTab(int position) {
    setTranslationX(getTabCenterX(tabLayout.getTab(position).getView()));
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
    // -1 means no current tab, and returning avoids calling getTab(-1).
    if (tabLayout.getCurrentIndex() == -1) {
      return;
    }
    // Reset once scrolling is idle
    if (state == 0) {
      setVisibility(VISIBLE);
      setTranslationX(getTabCenterX(
          tabLayout.getTab(tabLayout.getCurrentIndex()).getView()));
    }
  }

  private int getTabCenterX(View tabView) {
    // Returns the left offset that centers the bar under the tab, not a center point. For example,
    // a tab at left 40 and 100px wide with an 18px bar gives a delta of 82, so the result is 40 +
    // 41 = 81.
    int deltaWidth = tabView.getMeasuredWidth() - indicatorWidth;
    return tabView.getLeft() + deltaWidth / 2;
  }

  @Override
  public final void attachTabLayout(KwaiTabLayout tabLayout) {
    this.tabLayout = tabLayout;
  }

  @Override
  public final void onMeasureCurrentTabSize(int currentIndex, int currentWidth,
      int currentHeight) {
  }

  private int dpToPx(float dp) {
    // Converts using the display density and truncates. For example, 3dp at density 2.75 is 8.25,
    // which becomes 8px.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        dp, getResources().getDisplayMetrics());
  }

}
