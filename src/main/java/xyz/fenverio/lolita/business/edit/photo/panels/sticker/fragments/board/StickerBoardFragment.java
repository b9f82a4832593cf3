/*
 * Hosts one sticker tab. It builds a refresh presenter and a list presenter over two view proxies,
 * keyed to the views with the refresh and list ids. Both presenters read their tab settings from
 * the bundle passed in earlier. The refresh presenter is then handed the list presenter so that
 * pager events can flip the list presenter's page-selected flag.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRefreshPresenter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRecyclerViewProxy;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy.StickerRefreshViewProxy;

public class StickerBoardFragment extends BaseFragment implements IBaseView {

    private StickerRefreshPresenter refreshPresenter;
    private StickerRecyclerPresenter recyclerPresenter;
    /**
     * Kept from parseBundle so initObjects can pass it to both presenters; if it is null, the
     * presenters keep their default tab id and position of 0.
     */
    private Bundle bundle;

    @Override
    public int getLayoutResId() {
        return R.layout.edit_sticker_board_fragment_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initObjects() {
        StickerRefreshViewProxy refreshViewProxy = new StickerRefreshViewProxy(this, R.id.sticker_board_refresh_view);
        refreshPresenter = new StickerRefreshPresenter(refreshViewProxy, bundle);
        StickerRecyclerViewProxy recyclerViewProxy = new StickerRecyclerViewProxy(this, R.id.sticker_board_recycler_list);
        recyclerPresenter = new StickerRecyclerPresenter(recyclerViewProxy, bundle);
        // Lets StickerRefreshPresenter set isPageSelected on the list presenter when this tab's
        // page is selected or unselected.
        refreshPresenter.mStickerRecyclerPresenter = recyclerPresenter;
    }
}
