/*
 * Sets up the sticker board list. initObjects builds a four-column grid layout manager, applies
 * the scroll and fling speed rates, adds the spacing decoration and creates the adapter around the
 * presenter. initData then attaches the manager and adapter to the list view, so initObjects must
 * run first or null objects get attached.
 */
package xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.viewproxy;

import android.content.Context;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;

import xyz.fenverio.lolita.business.edit.photo.panels.sticker.decoration.StickerGridSpacingDecoration;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.adapter.StickerBoardAdapter;
import xyz.fenverio.lolita.business.edit.photo.panels.sticker.fragments.board.presenter.StickerRecyclerPresenter;

public class StickerRecyclerViewProxy extends ViewProxy<StickerRecyclerPresenter, KwaiRecyclerView> {
    private KwaiGridLayoutManager mKwaiGridLayoutManager;
    /**
     * Created in initObjects from mPresenter, so the presenter must be set by then; it stays null
     * until initObjects runs.
     */
    public StickerBoardAdapter mStickerBoardViewAdapter;

    public StickerRecyclerViewProxy(BaseFragment attachFragment, int layoutId) {
        super(attachFragment, layoutId);
    }

    @Override
    public void initObjects() {
        Context context = getContext();
        this.mKwaiGridLayoutManager = new KwaiGridLayoutManager(context, 4);
        this.mKwaiGridLayoutManager.setScrollVectorSpeedRate(0.85f);
        this.mView.setFlingVectorSpeedRate(0.9f);
        this.mView.addItemDecoration(new StickerGridSpacingDecoration(getContext()));
        this.mStickerBoardViewAdapter = new StickerBoardAdapter(this.mPresenter);
    }

    @Override
    public void initData() {
        this.mView.setLayoutManager(this.mKwaiGridLayoutManager);
        this.mView.setAdapter(this.mStickerBoardViewAdapter);
    }
}
