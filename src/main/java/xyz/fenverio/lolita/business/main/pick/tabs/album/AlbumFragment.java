package xyz.fenverio.lolita.business.main.pick.tabs.album;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.presenter.PickMediaPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy.AlbumRecyclerViewProxy;

public final class AlbumFragment extends BaseFragment {

    private boolean isMultipleSelect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments isMultipleSelect keeps its default of false, which makes a photo click
        // open the editor instead of toggling a selection.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            isMultipleSelect = mBundle.getBoolean(PickMediaPresenter.MULTIPLE_SELECT_KEY);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.album_fragment_layout;
    }

    @Override
    public void initObjects() {
        // The recycler view proxy and its presenter get the same isMultipleSelect value, because
        // the adapter's click handling reads it from the presenter. The list is built first, so
        // it listens before the loading (on another thread) reports.
        AlbumRecyclerViewProxy mAlbumRecyclerViewProxy = new AlbumRecyclerViewProxy(this,
                R.id.album_photo_recyclerview, isMultipleSelect);
        AlbumRecyclerPresenter mAlbumRecyclerPresenter = new AlbumRecyclerPresenter(
                mAlbumRecyclerViewProxy, isMultipleSelect);

        AlbumLoadingViewProxy mAlbumViewProxy = new AlbumLoadingViewProxy(this,
                R.id.album_load_progress);
        AlbumLoadingPresenter mAlbumPresenter = new AlbumLoadingPresenter(mAlbumViewProxy);
    }

}
