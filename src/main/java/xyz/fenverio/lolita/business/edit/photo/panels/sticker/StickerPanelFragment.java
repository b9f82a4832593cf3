/*
 * Builds the sticker panel by pairing four regions of its layout with a view proxy and a
 * presenter. Each proxy is bound to this fragment and to a view id inside the layout returned by
 * getLayoutResId, and each presenter is built from its proxy. Only the bottom-bar and
 * selected-sticker presenters are kept in fields. After both exist, the bottom-bar presenter is
 * given a reference to the selected-sticker presenter.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerBottomBarPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerContentPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerSelectedPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.presenter.StickerTabPagerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerBottomBarViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerContentViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerSelectedViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.viewproxy.StickerTabPagerViewProxy;

public class StickerPanelFragment extends BaseFragment {

  private StickerBottomBarPresenter bottomBarPresenter;
  private StickerSelectedPresenter selectedPresenter;

  @Override
  public int getLayoutResId() {
    return R.layout.edit_sticker_pannel_fragment_layout;
  }

  @Override
  public void initObjects() {
    //contentView
    StickerContentViewProxy contentViewProxy = new StickerContentViewProxy(this, R.id.sticker_content);
    // Created without being stored, so this fragment keeps no reference to the content presenter.
    // The tab pager presenter below is handled the same way.
    new StickerContentPresenter(contentViewProxy);

    //selectStickers
    StickerSelectedViewProxy selectedViewProxy = new StickerSelectedViewProxy(this,
        R.id.sticker_fragment_selected_sticker_container);
    selectedPresenter = new StickerSelectedPresenter(selectedViewProxy);

    //container
    StickerTabPagerViewProxy tabPagerViewProxy = new StickerTabPagerViewProxy(this,
        R.id.sticker_fragment_container);
    new StickerTabPagerPresenter(tabPagerViewProxy);

    //category
    StickerBottomBarViewProxy bottomBarViewProxy = new StickerBottomBarViewProxy(this,
        R.id.sticker_fragment_tablayout_root);
    bottomBarPresenter = new StickerBottomBarPresenter(bottomBarViewProxy);
    // This must run after selectedPresenter is assigned above; placed earlier, the bottom-bar
    // presenter would receive null.
    bottomBarPresenter.mStickerSelectedPresenter = selectedPresenter;
  }
}
