/*
 * Builds the library tab screen from library_fragment_layout and wires up two view proxies, each
 * with its own presenter. One pair handles the photo recycler and the other handles the loading
 * and error indicators. The loading presenter is handed to the recycler presenter.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.library;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.presenter.LibraryRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.library.viewproxy.LibraryRecyclerViewProxy;

public final class LibraryFragment extends BaseFragment implements IBaseView {

    private LibraryRecyclerPresenter recyclerPresenter;

    @Override
    public final int getLayoutResId() {
        return R.layout.library_fragment_layout;
    }

    @Override
    public final void initObjects() {
        // Each proxy is bound to a view id that must exist in library_fragment_layout.
        final LibraryRecyclerViewProxy recyclerViewProxy = new LibraryRecyclerViewProxy(this, R.id.library_photo_recyclerview);
        recyclerPresenter = new LibraryRecyclerPresenter(recyclerViewProxy);

        final LibraryLoadingViewProxy loadingViewProxy = new LibraryLoadingViewProxy(this, R.id.library_load_root);
        final LibraryLoadingPresenter loadingPresenter = new LibraryLoadingPresenter(loadingViewProxy);
        // This runs after both presenters exist, because the recycler presenter receives the
        // loading presenter through this public field rather than through its constructor.
        recyclerPresenter.mLoadingPresenter = loadingPresenter;
    }
}
