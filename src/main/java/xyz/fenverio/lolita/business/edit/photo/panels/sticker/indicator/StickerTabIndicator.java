/*
 * A tab indicator with no view of its own; it marks the selected tab by restyling the tab text.
 * Once attachTabLayout supplies the layout, each onPageSelected resets every tab to translucent
 * white in the medium typeface. It then makes the tab at the selected position opaque white and
 * bold. Before a layout is attached, selection does nothing, and the other callbacks are empty.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.indicator;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kwai.android.widget.support.tablayout.KwaiTabLayout;
import com.kwai.android.widget.support.tablayout.indicator.IIndicator;
import com.kwai.android.widget.support.tablayout.tab.ITab;

import xyz.fenverio.lolita.framework.data.Font;

public final class StickerTabIndicator implements IIndicator {

  private KwaiTabLayout tabLayout;

  @Override
  public final View getView() {
    // No view and no layout params are provided, since the styling is applied to the tabs
    // themselves.
    return null;
  }

  @Override
  public final FrameLayout.LayoutParams getIndicatorLayoutParams() {
    return null;
  }

  @Override
  public final void onPageScrolled(ITab currentTab, int position, float positionOffset,
      int nextPosition, boolean last) {
  }

  @Override
  public final void onPageSelected(int position) {
    if (tabLayout != null) {
      for (int i = 0; i < tabLayout.getTabSize(); i++) {
        ITab tab = tabLayout.getTab(i);
        // ARGB white with alpha 0x78, which is 120 of 255. The next line's cast requires each
        // tab's view to be a TextView.
        tab.setTextColor(Color.parseColor("#78FFFFFF"));
        ((TextView) tab.getView()).setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
      }
      ITab tab = tabLayout.getTab(position);
      ((TextView) tab.getView()).setTypeface(Font.TYPEFACE_BOLD.getTypeface());
      tab.setTextColor(Color.parseColor("#FFFFFFFF"));
    }
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onMeasureCurrentTabSize(int currentIndex, int currentWidth,
      int currentHeight) {
  }

  @Override
  public final void attachTabLayout(KwaiTabLayout tabLayout) {
    this.tabLayout = tabLayout;
  }
}
