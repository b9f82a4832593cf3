/*
 * Drives a sectioned recycler list of recommended users, with a refresh header and a load-more
 * footer. The header and footer each receive a Boolean as data that shows or hides their progress
 * bar. Inner items bind an ImUserBean's name and circular avatar. Tapping a row opens that user's
 * guest profile by target, and a throttled tap on the chat button hands the bean to the
 * presenter's onUserClick. The presenter also supplies the Context for navigation.
 */
package xyz.fenverio.lolita.business.main.im.topbar;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.guest.GuestProfileActivity;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.presenter.conversation.ImConversationRecommendPresenter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.color.ClickThrottle;

/**
 * 会话推荐列表
 */
public final class ConversationRecommendAdapter extends KwaiRecyclerAdapter {

    /**
     * Receives chat-button taps and supplies the Context for opening profiles.
     */
    private ImConversationRecommendPresenter presenter;

    public ConversationRecommendAdapter(ImConversationRecommendPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * data must be a non-null Boolean, because the if below unboxes it. The base bind runs first,
     * and then the bar is configured for this state.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section, int position,
                                          Object data) {
        Boolean hasMore = (Boolean) data;
        super.onBindFooterViewHolder((KwaiViewHolder) holder, section, position, data);

        LoadingFooterViewHolder loadingFooterViewHolder = (LoadingFooterViewHolder) holder;

        if (hasMore) {
            // The color is applied each time the bar is shown. When it is hidden, GONE removes its
            // space from the footer.
            loadingFooterViewHolder.progressBar.setColor(R.color.colorAccent);
            loadingFooterViewHolder.progressBar.setVisibility(View.VISIBLE);

        } else {
            loadingFooterViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The same pattern as the footer: a true value shows the bar while refreshing, and false
     * collapses it with GONE.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position,
                                          Object data) {
        Boolean isRefreshing = (Boolean) data;
        super.onBindHeaderViewHolder((KwaiViewHolder) holder, section, position, data);
        RefreshingHeaderViewHolder refreshingHeaderViewHolder =
            (RefreshingHeaderViewHolder) holder;

        if (isRefreshing) {
            refreshingHeaderViewHolder.progressBar.setColor(R.color.colorAccent);
            refreshingHeaderViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            refreshingHeaderViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The data must be an ImUserBean and the holder a RecommendViewHolder, or the casts throw.
     */
    @Override
    public void onBindInnerItemItemViewHolder(
        RecyclerView.ViewHolder holder, int section, int position, Object data) {

        final KwaiViewHolder viewHolder = (KwaiViewHolder) holder;
        final ImUserBean imUserBean = (ImUserBean) data;
        final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) viewHolder;

        KwaiImageView avatarImageView = recommendViewHolder.avatar;
        final TextView chatButton = recommendViewHolder.chatButton;
        TextView usernameTextView = recommendViewHolder.username;

        usernameTextView.setText(imUserBean.getName());

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(84F);
        roundingParams.setRoundAsCircle(true);
        // Only a head that is non-null and non-empty is resolved through ImageUrls.getUrl and
        // loaded with placeholder and error fallbacks. Any other head loads the default avatar
        // drawable directly, which still replaces a recycled image.
        if (imUserBean != null) {
            if (imUserBean.getHead() != null && !imUserBean.getHead().isEmpty()) {
                KwaiImg.with(avatarImageView)
                    .setRoundParams(roundingParams)
                    .setPlaceHolderImage(R.drawable.ic_article_default_avatar)
                    .setErrorImage(R.drawable.ic_article_default_avatar)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .load(ImageUrls.getUrl(imUserBean.getHead()))
                    .into(avatarImageView);
            } else {
                KwaiImg.with(avatarImageView)
                    .setRoundParams(roundingParams)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .load(R.drawable.ic_article_default_avatar)
                    .into(avatarImageView);
            }

            // The row tap is a plain listener, while the chat tap is throttled. Both lambdas
            // capture this bind's bean and are replaced on every rebind.
            viewHolder.itemView
                .setOnClickListener((view) -> openProfile(imUserBean, view));

            ClickThrottle.setThrottledClickListener(chatButton,
                (view) -> startChat(imUserBean, view));
        }
    }

    /**
     * Launches the guest profile for the bean's target from the presenter's Context.
     */
    private void openProfile(ImUserBean userBean, final View view) {
        GuestProfileActivity.launch(presenter.getContext(), userBean.getTarget());
    }

    /**
     * Delegates the chat action to the presenter, which decides what opening a chat means.
     */
    private void startChat(ImUserBean userBean, final View view) {
        presenter.onUserClick(userBean);
    }

    /**
     * The footer uses the loading layout and holds the progress bar bound above.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int section) {
        return new LoadingFooterViewHolder(parent, R.layout.im_conversation_recommend_loading_item_layout);
    }

    /**
     * The header uses the refreshing layout, and onBindHeaderViewHolder drives its progress bar.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int section) {
        return new RefreshingHeaderViewHolder(parent, R.layout.im_recommend_refreshing_item_layout);
    }

    /**
     * Every inner item is a single recommended-user row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int section) {
        return new RecommendViewHolder(parent, R.layout.im_conversation_recommend_item_layout);
    }

    /**
     * 推荐列表的header
     */
    public static final class RefreshingHeaderViewHolder extends KwaiViewHolder {

        /**
         * 进度条
         */
        private KwaiProgressBar progressBar =
            (KwaiProgressBar) findViewById(R.id.im_recommend_refreshing_progressbar);

        /**
         * The progressBar initializer runs after super(...), once the super chain has set
         * itemView.
         */
        public RefreshingHeaderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * 推荐列表：加载更多item
     */
    public final class LoadingFooterViewHolder extends KwaiViewHolder {

        /**
         * 进度条
         */
        private KwaiProgressBar progressBar =
            (KwaiProgressBar) findViewById(R.id.im_recommend_loading_more_progressbar);

        /**
         * 构造ViewHolder
         */
        public LoadingFooterViewHolder(ViewGroup parent, int layoutId) {
            // As with the header, the field lookup runs only after this call returns.
            super(parent, layoutId);
        }
    }

    /**
     * 推荐列表ViewHolder
     */
    public final class RecommendViewHolder extends KwaiViewHolder {

        /**
         * 头像
         */
        private KwaiImageView avatar =
            (KwaiImageView) itemView.findViewById(R.id.im_message_recommend_avatar);

        /**
         * 用户名
         */
        private TextView username = (TextView) itemView.findViewById(R.id.im_message_recommend_username);

        /**
         * 聊天按钮
         */
        private TextView chatButton =
            (TextView) itemView.findViewById(R.id.im_message_recommend_chat_button);

        /**
         * The avatar, username and chatButton lookups run after this super call and are read on
         * every bind.
         */
        public RecommendViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }
}
