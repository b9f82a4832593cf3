/*
 * Serves one StickerBoardFragment page per StickerTab in the public tabs list, which callers fill.
 * The page count and the page titles read the same list. When the pager supplies a Bundle,
 * instantiateItem writes the position and the tab's id, name and keywords under fixed keys. It
 * then creates the fragment through BaseFragment.instantiate, using the presenter's context.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.elnenia.android.lib.fragment.BaseFragment;

import com.kwai.android.widget.support.viewpager.KwaiFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.StickerBoardFragment;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.StickerTab;

public final class StickerTabPagerAdapter extends KwaiFragmentPagerAdapter {

  /**
   * Public and mutable. getCount, getPageTitle and instantiateItem all read it, so its contents
   * must match the pages the pager shows.
   */
  public List<StickerTab> tabs = new ArrayList<>();
  private StickerTabPagerPresenter tabPresenter;

  @Override
  public final void destroyItem(ViewGroup viewGroup, int i, Object o) {
    super.destroyItem(viewGroup, i, o);
  }

  public StickerTabPagerAdapter(StickerTabPagerPresenter tabPresenter, FragmentManager fragmentManager) {
    super(fragmentManager);
    this.tabPresenter = tabPresenter;
  }

  @Override
  public final Fragment instantiateItem(ViewGroup viewGroup, int i, Bundle bundle) {
    if (bundle != null) {
      bundle.putInt("INITIAL_STICKER_BOARD_FRAGMENT_POSITION", i);
      // The id falls back to -1 when i is outside the list, for example i = 3 with only three
      // tabs.
      bundle.putInt("INITIAL_STICKER_BOARD_FRAGMENT_TAB_ID",
          (i < tabs.size() && i >= 0) ? tabs.get(i).getId() : -1);
      bundle.putString("INITIAL_STICKER_BOARD_FRAGMENT_TAB_NAME",
          tabs.get(i).getName());
      bundle.putStringArrayList("INITIAL_STICKER_BOARD_FRAGMENT_TAB_KEYWORDS",
          tabs.get(i).getKeywords());
    }
    // With a null bundle, no tab data is written and the fragment is created from a null bundle.
    return BaseFragment
        .instantiate(tabPresenter.getContext(), StickerBoardFragment.class.getName(), bundle);
  }

  @Override
  public final int getCount() {
    return tabs.size();
  }

  @Override
  public final CharSequence getPageTitle(int i) {
    // Positions outside the list on either side yield an empty title instead of throwing.
    if (i >= tabs.size()) {
      return "";
    } else if (i < 0) {
      return "";
    } else {
      return tabs.get(i).getName();
    }
  }

}
