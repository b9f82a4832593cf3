/*
 * Builds the recommendation variant of the message screen from im_recommend_fragment_layout, used
 * while the "ever sent" flag is unset. It creates a network-error presenter, a refresh presenter
 * and a recommend list presenter, each bound to its own view proxy by view id. The refresh and
 * list presenters are then linked to each other, and the error presenter is kept in no field.
 */
package xyz.fenverio.lolita.business.main.im;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendListPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendRefreshPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendListViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImRecommendRefreshViewProxy;

public final class ImRecommendFragment extends BaseFragment implements IBaseView {

    private ImRecommendRefreshPresenter refreshPresenter;

    private ImRecommendListPresenter recommendListPresenter;

    @Override
    public final int getLayoutResId() {

        return R.layout.im_recommend_fragment_layout;
    }

    @Override
    public final void initObjects() {

        // The base setup runs first so the layout views exist before the proxies look them up by
        // id.
        super.initObjects();

        ImNetworkErrorViewProxy imNetworkErrorViewProxy =
                new ImNetworkErrorViewProxy(this, R.id.im_network_error_container);
        // Only the constructor call binds this presenter to its proxy; no reference is kept here.
        new ImNetworkErrorPresenter(imNetworkErrorViewProxy);

        ImRecommendRefreshViewProxy imRecommendRefreshViewProxy =
                new ImRecommendRefreshViewProxy(this, R.id.im_recommend_refresh_layout);
        refreshPresenter =
                new ImRecommendRefreshPresenter(imRecommendRefreshViewProxy);

        ImRecommendListViewProxy imRecommendListViewProxy =
                new ImRecommendListViewProxy(this, R.id.im_recommend_recommend_list);
        recommendListPresenter =
                new ImRecommendListPresenter(imRecommendListViewProxy);
        // The two-way link is made only after both presenters exist, since each needs the other
        // already built.
        refreshPresenter.mImRecommendListPresenter = recommendListPresenter;
        recommendListPresenter.mImRecommendRefreshPresenter = refreshPresenter;
    }
}
