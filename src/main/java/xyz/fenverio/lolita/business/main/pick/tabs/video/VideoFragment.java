/*
 * Hosts the video tab. It inflates its layout, then pairs a list view proxy and a loading view
 * proxy, found by view id, each with its own presenter. The loading presenter scans local videos
 * and publishes the results as events, which the list side shows.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.video;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoLoadingPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.presenter.VideoRecyclerPresenter;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoLoadingViewProxy;
import xyz.fenverio.lolita.business.main.pick.tabs.video.viewproxy.VideoRecyclerViewProxy;

public final class VideoFragment extends BaseFragment implements IBaseView {

    /**
     * Only the list presenter is held in a field. The loading presenter is created and not stored.
     */
    private VideoRecyclerPresenter recyclerPresenter;

    @Override
    public final int getLayoutResId() {
        return R.layout.video_fragment_layout;
    }

    @Override
    public final void initObjects() {
        // The list is built first, so it listens before the loading (on another thread) reports.
        VideoRecyclerViewProxy recyclerViewProxy = new VideoRecyclerViewProxy(this, R.id.video_photo_recyclerview);
        recyclerPresenter = new VideoRecyclerPresenter(recyclerViewProxy);
        VideoLoadingViewProxy loadingViewProxy = new VideoLoadingViewProxy(this, R.id.video_load_progress);
        new VideoLoadingPresenter(loadingViewProxy);
    }
}
