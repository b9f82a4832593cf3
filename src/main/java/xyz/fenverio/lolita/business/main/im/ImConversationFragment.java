/*
 * Builds the conversation variant of the message screen from im_conversation_fragment_layout. It
 * creates a network-error presenter, a refresh presenter, a recommendation presenter and a
 * conversation list presenter, each bound to its own view proxy by view id. The refresh presenter
 * is linked both ways to each list presenter. In this method the two list presenters hold no
 * direct link to each other, so they are connected only through the refresh presenter. The error
 * presenter is kept in no field here.
 */
package xyz.fenverio.lolita.business.main.im;

import cn.elnenia.android.lib.fragment.BaseFragment;
import cn.elnenia.android.lib.mvp.IBaseView;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.im.presenter.ImNetworkErrorPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationListPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRefreshPresenter;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationListViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRecommendViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImConversationRefreshViewProxy;
import xyz.fenverio.lolita.business.main.im.viewproxy.ImNetworkErrorViewProxy;

public final class ImConversationFragment extends BaseFragment implements IBaseView {

    private ImConversationRefreshPresenter refreshPresenter;

    private ImConversationRecommendPresenter recommendPresenter;

    private ImConversationListPresenter listPresenter;

    @Override
    public final int getLayoutResId() {

        return R.layout.im_conversation_fragment_layout;
    }

    @Override
    public final void initObjects() {

        // The base setup runs first so the layout views exist before the proxies look them up by
        // id.
        super.initObjects();

        ImNetworkErrorViewProxy imNetworkErrorViewProxy =
                new ImNetworkErrorViewProxy(this, R.id.im_network_error_container);
        // Only the constructor call binds this presenter to its proxy; the fragment keeps no
        // reference to it.
        new ImNetworkErrorPresenter(imNetworkErrorViewProxy);

        ImConversationRefreshViewProxy imConversationRefreshViewProxy =
                new ImConversationRefreshViewProxy(this, R.id.im_conversation_refresh_layout);
        refreshPresenter =
                new ImConversationRefreshPresenter(imConversationRefreshViewProxy);

        ImConversationRecommendViewProxy imConversationRecommendViewProxy =
                new ImConversationRecommendViewProxy(this, R.id.im_conversation_recommend_list);
        recommendPresenter =
                new ImConversationRecommendPresenter(imConversationRecommendViewProxy);
        // Both links are assigned after both presenters are constructed, since each needs the
        // other already built.
        recommendPresenter.mImConversationRefreshPresenter = refreshPresenter;
        refreshPresenter.mImConversationRecommendPresenter = recommendPresenter;

        ImConversationListViewProxy imConversationListViewProxy =
                new ImConversationListViewProxy(this, R.id.im_conversation_list);
        listPresenter = new ImConversationListPresenter(imConversationListViewProxy);
        // The list presenter gets the same refresh presenter, which now points at both lists.
        listPresenter.mImConversationRefreshPresenter = refreshPresenter;
        refreshPresenter.mImConversationListPresenter = listPresenter;
    }
}
