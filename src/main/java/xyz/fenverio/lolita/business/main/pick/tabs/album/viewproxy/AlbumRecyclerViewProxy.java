/*
 * Sets up the album grid in two steps. initObjects builds an AlbumRecyclerAdapter from the
 * presenter and the multi-select flag, plus a three-column grid layout manager. initData then
 * attaches both to the recycler view and tunes scroll and fling speeds. initData uses the fields
 * that initObjects creates, so initObjects must run first.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.kwai.android.widget.support.recycler.KwaiRecyclerView;
import com.kwai.android.widget.support.recycler.layoutmanager.KwaiGridLayoutManager;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.main.pick.tabs.album.adapter.AlbumRecyclerAdapter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;

public class AlbumRecyclerViewProxy extends
        ViewProxy<AlbumRecyclerPresenter, KwaiRecyclerView> {

    /**
     * Fixed at construction and only handed on to the adapter.
     */
    private boolean isMultipleSelect;
    public AlbumRecyclerAdapter mRecyclerAdapter;
    private KwaiGridLayoutManager mGridLayoutManager;

    public AlbumRecyclerViewProxy(BaseFragment fragment,
            int rootViewId, boolean multipleSelect) {
        super(fragment, rootViewId);
        this.isMultipleSelect = multipleSelect;
    }

    @Override
    public void initObjects() {
        mRecyclerAdapter = new AlbumRecyclerAdapter(mPresenter, isMultipleSelect);
        // Reads the layout direction from mView, so the view must already be bound when
        // initObjects runs.
        mRecyclerAdapter.isRtl = RtlUtil.isRtl(mView);
        mGridLayoutManager = new KwaiGridLayoutManager(getContext(), 3);
    }


    @Override
    public void initData() {
        mView.setAdapter(mRecyclerAdapter);
        mGridLayoutManager.setScrollVectorSpeedRate(0.85f);
        mView.setFlingVectorSpeedRate(0.9f);
        mView.setLayoutManager(mGridLayoutManager);
    }
}
