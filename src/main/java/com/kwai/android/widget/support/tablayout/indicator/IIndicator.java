/*
 * Defines the indicator view that a KwaiTabLayout hosts. It is attached to the layout, sizes
 * itself after each tab is measured and supplies its own FrameLayout layout params. It also
 * follows the pager's scroll, selection and scroll-state callbacks.
 */
package com.kwai.android.widget.support.tablayout.indicator;

import android.view.View;
import android.widget.FrameLayout;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.tab.ITab;

public interface IIndicator {
  void attachTabLayout(KwaiTabLayout kwaiTabLayout);

  /**
   * tabView测量尺寸完成后回调
   * 在这个回调中实现indictor的measure
   *
   * @param index      index
   * @param tabWidth   tab宽
   * @param tabPadding tab左右padding
   */
  void onMeasureCurrentTabSize(int index, int tabWidth, int tabPadding);

  FrameLayout.LayoutParams getIndicatorLayoutParams();

  void onPageScrolled(ITab tabView, int position, float positionOffset, int positionOffsetPixels, boolean
      needsOffsetCorrection);

  void onPageSelected(int position);

  void onPageScrollStateChanged(int state);

  View getView();

}
