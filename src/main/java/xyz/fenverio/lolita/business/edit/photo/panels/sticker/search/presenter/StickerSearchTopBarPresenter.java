/*
 * Holds only wiring: the constructor passes the view to BasePresenter, and the public
 * results-presenter field stays null until assigned, so nothing may use it before that link is
 * made.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.search.viewproxy.StickerSearchTopBarViewProxy;

/**
 * Presenter of the search top bar. Its view sends each keyword change on to the results
 * presenter, which SearchActivity links in after both exist.
 */
public class StickerSearchTopBarPresenter extends BasePresenter<StickerSearchTopBarViewProxy> {

  public StickerSearchRecyclerPresenter mStickerSearchRecyclerPresenter;

  public StickerSearchTopBarPresenter(StickerSearchTopBarViewProxy view) {
    super(view);
  }
}
