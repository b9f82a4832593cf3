/*
 * Passes the fragment and root view id straight to the ViewProxy base, pairing an
 * AlbumLoadingPresenter with a plain View and adding no behaviour of its own.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.album.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.ViewProxy;

import xyz.fenverio.lolita.business.main.pick.tabs.album.presenter.AlbumLoadingPresenter;

public class AlbumLoadingViewProxy extends ViewProxy<AlbumLoadingPresenter, View> {
    public AlbumLoadingViewProxy(BaseFragment fragment,
            int rootViewId) {
        super(fragment, rootViewId);
    }
}
