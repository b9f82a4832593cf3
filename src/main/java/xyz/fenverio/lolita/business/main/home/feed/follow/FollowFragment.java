/*
 * Builds the follow feed screen by pairing each view in the follow layout with a presenter through
 * a view proxy keyed by view id. The bundle captured in parseBundle is handed to the network
 * error, refresh and recycler presenters, so parseBundle has to run before initObjects for them to
 * see it. The refresh and recycler presenters point at each other, and the upload bar presenter is
 * given the recycler presenter, so the build order in initObjects matters.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow;

import android.os.Bundle;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.presenter.NetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.viewproxy.NetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowNoDataPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowRefreshPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.presenter.FollowUploadBarPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowNoDataViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRecyclerViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowRefreshViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.follow.viewproxy.FollowUploadBarViewProxy;

public class FollowFragment extends BaseFragment implements IBaseView {

    /**
     * Null until parseBundle runs; it is passed unchanged to the presenters created in
     * initObjects.
     */
    private Bundle bundle;

    /**
     * The refresh and recycler presenters are kept as fields because they are linked to each
     * other; the other presenters are created and not stored.
     */
    private FollowRefreshPresenter refreshPresenter;

    private FollowRecyclerPresenter recyclerPresenter;

    @Override
    public int getLayoutResId() {
        return R.layout.feed_follow_fragment_layout;
    }

    @Override
    public void parseBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void initObjects() {
        NetworkErrorViewProxy networkErrorViewProxy = new NetworkErrorViewProxy(this, R.id
                .feed_follow_network_error);
        new NetworkErrorPresenter(networkErrorViewProxy, bundle);

        FollowNoDataViewProxy followNoDataViewProxy = new FollowNoDataViewProxy(this, R.id
                .feed_follow_no_data);
        new FollowNoDataPresenter(followNoDataViewProxy);

        FollowRefreshViewProxy followRefreshViewProxy = new FollowRefreshViewProxy(this,
                R.id.feed_follow_refresh_view);
        refreshPresenter = new FollowRefreshPresenter(followRefreshViewProxy, bundle);

        FollowRecyclerViewProxy followRecyclerViewProxy = new FollowRecyclerViewProxy(this,
                R.id.feed_follow_recycler_list);
        recyclerPresenter = new FollowRecyclerPresenter(followRecyclerViewProxy,
                refreshPresenter, bundle);
        // This closes the cycle: the recycler presenter already took the refresh presenter in its
        // constructor, so this back-link can only be set once both exist.
        refreshPresenter.mFollowRecyclerPresenter = recyclerPresenter;

        FollowUploadBarViewProxy followUploadBarViewProxy = new FollowUploadBarViewProxy(this,
                R.id.feed_uploading_item);
        // Created last because it needs the recycler presenter built above.
        new FollowUploadBarPresenter(followUploadBarViewProxy, recyclerPresenter);
    }

}
