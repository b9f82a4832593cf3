/*
 * Binds the recommended-users list in the follow feed: one description header, one row per
 * recommended user, and a loading footer. Each user row holds an avatar, a name, a follow button
 * and three square post thumbnails. Rows and thumbnails keep their bound data as a view tag and
 * skip rebinding when new data has equal content. Sizes come from screen size and dimensions: a
 * thumbnail is a third of the width left after margins and dividers, and a row is its paddings,
 * header and margin plus one thumbnail. Taps go to the click presenter with positions counted past
 * the header rows; thumbnail taps open the detail screen.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.recommend.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.android.widget.utils.RtlUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.follow.adapter.FeedLoadingViewHolder;
import xyz.fenverio.lolita.business.main.home.feed.follow.recommend.presenter.FollowRecommendRecyclerClickPresenter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public final class FollowRecommendRecycleAdapter extends
        KwaiRecyclerAdapter {

    /**
     * Used to read the corner radius dimension for thumbnails.
     */
    private Context context;
    /**
     * Passed to RealShowListener with each thumbnail load.
     */
    private int listTabId;
    private FollowRecommendRecyclerClickPresenter clickPresenter;

    public FollowRecommendRecycleAdapter(Context context,
            FollowRecommendRecyclerClickPresenter presenter, int tabId) {
        this.context = context;
        this.clickPresenter = presenter;
        this.listTabId = tabId;
    }

    /**
     * Every header position gets the same type, built from origin type 1101.
     */
    @Override
    public int getHeaderViewType(int position) {
        return KwaiViewType.makeKwaiViewType(1101, 32768);
    }

    /**
     * Non-null items get origin type 1102, the only type the inner bind switch handles; a null
     * entry falls back to the superclass type.
     */
    @Override
    public int getInnerItemViewType(int position) {
        UserFeed item = (UserFeed) getInnerItemDataList().get(position);
        if (item != null) {
            return KwaiViewType.makeKwaiViewType(1102, 8192);
        }
        return super.getInnerItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new DescViewHolder(parent, R.layout.recommend_follow_item_desc_layout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; every inner item gets a UserFeedViewHolder.
        return new UserFeedViewHolder(parent, UserFeedViewHolder.LAYOUT_ID);
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new FeedLoadingViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, int subPosition,
            Object data) {
        KwaiViewHolder kwaiVH = ((KwaiViewHolder) holder);
        String ss = (String) data;
    }

    @Override
    public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int position, int subPosition,
            Object data) {
        KwaiViewHolder viewHolder = ((KwaiViewHolder) holder);
        UserFeed userFeed = (UserFeed) data;

        // If the holder already shows a UserFeed with equal content, the whole bind is skipped,
        // including the click listeners, which keep the earlier equal object.
        Object tagObject = viewHolder.itemView.getTag(R.id.tag_view_data);
        if (tagObject instanceof UserFeed) {
            if (((UserFeed) tagObject).contentEquals(userFeed)) {

                return;
            }
        }
        viewHolder.itemView.setTag(R.id.tag_view_data, userFeed);

        switch (KwaiViewType.getOriginViewType(viewHolder.getKwaiItemViewType())) {
            case 1102:
                UserFeedViewHolder userFeedViewHolder = (UserFeedViewHolder) viewHolder;

                Resources res = userFeedViewHolder.itemView.getContext().getResources();

                // setRoundAsCircle makes the avatar a circle, so the corner radius given here does
                // not shape the result.
                RoundingParams params = RoundingParams.fromCornersRadius(5.0F);
                params.setRoundAsCircle(true);
                KwaiImg.with(userFeedViewHolder.mAvatarIv)
                        .setRoundParams(params)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setPlaceHolderImage(R.drawable.ic_article_default_avatar)
                        .load(ImageUrls.getUrl(userFeed.getUser().getHead()))
                        .into(userFeedViewHolder.mAvatarIv);

                userFeedViewHolder.mNameTv.setText(userFeed.getUser().getName());
                userFeedViewHolder.mNameTv.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
                if (userFeed.getUser().isFollowing()) {
                    userFeedViewHolder.mFollowTv
                            .setText(res.getText(R.string.feed_item_following_btn_text));
                    userFeedViewHolder.mFollowTv
                            .setTextColor(res.getColor(R.color.feed_item_following_text_color));
                } else {
                    userFeedViewHolder.mFollowTv.setText(
                            "+" + res.getText(R.string.feed_item_follow_btn_text));
                    userFeedViewHolder.mFollowTv
                            .setTextColor(res.getColor(R.color.feed_item_follow_text_color));
                }

                // On the signed-in user's own row the follow button is made INVISIBLE rather than
                // GONE, so the row layout keeps its space.
                if (userFeed.getUser().getId()
                        .equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
                    userFeedViewHolder.mFollowTv.setVisibility(View.INVISIBLE);
                } else {
                    userFeedViewHolder.mFollowTv.setVisibility(View.VISIBLE);
                }

                userFeedViewHolder.mAvatarIv.setOnClickListener(view ->
                        onAvatarClick(userFeedViewHolder, userFeed, view));
                userFeedViewHolder.mNameTv
                        .setOnClickListener(view -> onNameClick(userFeedViewHolder, userFeed, view));
                userFeedViewHolder.mFollowTv.setOnClickListener(
                        view -> onFollowClick(userFeedViewHolder, userFeed, view));

                // Thumbnails are bound after the header part, using this row's position and
                // subPosition for click indexes.
                bindFeeds(userFeed, userFeedViewHolder, position, subPosition);
                break;
        }
    }

    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position, int subPosition,
            Object data) {
        KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;
        // Footer data is a Boolean that is unboxed below; true shows the accent-coloured loading
        // bar, false removes it from the layout.
        Boolean isLoading = (Boolean) data;
        super.onBindFooterViewHolder(kwaiViewHolder, position, subPosition, isLoading);
        FeedLoadingViewHolder vh = ((FeedLoadingViewHolder) kwaiViewHolder);
        if (isLoading) {
            vh.loadingBar.setColor(R.color.colorAccent);
            vh.loadingBar.setVisibility(View.VISIBLE);
        } else {
            vh.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the description header; it keeps no view references.
     */
    public static final class DescViewHolder extends KwaiViewHolder {

        public DescViewHolder(ViewGroup parent, int layout) {
            super(parent, layout);
        }

    }

    @Keep
    public static class UserFeedViewHolder extends KwaiViewHolder {

        public static final int LAYOUT_ID = R.layout.recommend_follow_item_user_feed_layout;

        protected KwaiImageView mAvatarIv;
        protected TextView mNameTv;
        protected TextView mFollowTv;

        /**
         * Exactly three thumbnail slots, matching the three layout ids in findViews and the fixed
         * loop in bindFeeds.
         */
        private FeedItemViewHolder[] mChildFeedViewHolders = new
                FeedItemViewHolder[3];

        public UserFeedViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);
            init();
        }

        public UserFeedViewHolder(View itemView) {
            super(itemView);
            init();
        }

        /**
         * Views are found first, then the item height is set; neither step depends on bound data.
         */
        private void init() {
            findViews();
            initLayoutParams();
        }

        private void findViews() {
            mAvatarIv = (KwaiImageView) findViewById(R.id.user_feed_item_avatar);
            mNameTv = (TextView) findViewById(R.id.user_feed_item_name);
            mFollowTv = (TextView) findViewById(R.id.user_feed_item_follow_btn_tv);

            mChildFeedViewHolders[0] = new FeedItemViewHolder(
                    findViewById(R.id.user_feed_feed_layout_0));
            mChildFeedViewHolders[1] = new FeedItemViewHolder(
                    findViewById(R.id.user_feed_feed_layout_1));
            mChildFeedViewHolders[2] = new FeedItemViewHolder(
                    findViewById(R.id.user_feed_feed_layout_2));
        }

        /**
         * Sets the row height to calcItemHeight; if the item view has no layout params yet, it
         * gets RecyclerView params with MATCH_PARENT width.
         */
        private void initLayoutParams() {
            int h = calcItemHeight();

            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, h);
                itemView.setLayoutParams(p);
            } else {
                lp.height = h;
            }
        }

        /**
         * Wraps one thumbnail slot: the image and the overlay mark for video or GIF posts.
         */
        public static final class FeedItemViewHolder extends KwaiViewHolder {

            protected KwaiImageView thumbnailIv;
            protected ImageView markIv;

            public FeedItemViewHolder(View v) {
                super(v);
                thumbnailIv = (KwaiImageView) findViewById(R.id.feed_item_thumbnail_iv);
                markIv = (ImageView) findViewById(R.id.feed_item_mark_iv);
            }
        }
    }

    /**
     * Always walks all three slots. A missing post hides its slot and reports a caught exception
     * with the user id, once per missing slot: two posts bind slots 0 and 1, hide slot 2 and send
     * one report. Posts past the third are not shown.
     */
    private void bindFeeds(UserFeed userFeed, UserFeedViewHolder viewHolder, int position,
            int subPosition) {
        List<Feed> feeds = userFeed.getFeeds();
        for (int i = 0; i < 3; ++i) {
            UserFeedViewHolder.FeedItemViewHolder feedItemViewHolder = viewHolder
                    .mChildFeedViewHolders[i];
            if (feeds.size() > i) {
                bindFeed(feeds.get(i), feedItemViewHolder, position, subPosition, i, feeds.size());
            } else {
                bindFeed(null, feedItemViewHolder, position, subPosition, i, feeds.size());
                CrashReport.postCatchedException(
                        new RuntimeException("feed count not enough :" + userFeed.getUser().getId()));
            }
        }
    }

    private void bindFeed(Feed feed, UserFeedViewHolder.FeedItemViewHolder viewHolder, int position,
            int subPosition, int feedPosition, int feedSize) {
        // The tag is cleared so a later post bound into this slot is never mistaken for an
        // unchanged one.
        if (feed == null) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setTag(R.id.tag_view_data, null);
        } else {
            // A thumbnail already showing the same post (equals) with equal content is left as it
            // is.
            Object tagObject = viewHolder.itemView.getTag(R.id.tag_view_data);
            if (feed.equals(tagObject)) {
                if (((Feed) tagObject).contentEquals(feed)) {
                    return;
                }
            }
            // The tag is set before loading so the next bind can compare against this post.
            viewHolder.itemView.setTag(R.id.tag_view_data, feed);
            viewHolder.itemView.setVisibility(View.VISIBLE);
            loadThumbnail(feed, viewHolder, feedPosition, feedSize);
            bindMarkIcon(feed, viewHolder);
            bindFeedClick(feed, viewHolder, position, subPosition, feedPosition);
        }
    }

    /**
     * Compares the photo's int type with enum ordinals: VIDEO gets a play icon, GIF a GIF icon,
     * and any other value hides the mark while keeping its space.
     */
    private static void bindMarkIcon(Feed feed, UserFeedViewHolder.FeedItemViewHolder viewHolder) {
        int type = feed.getPhoto().type;
        if (type == Feed.Photo.Type.VIDEO.ordinal()) {
            viewHolder.markIv.setVisibility(View.VISIBLE);
            viewHolder.markIv.setImageResource(R.drawable.ic_article_video_play_btn);
        } else if (type == Feed.Photo.Type.GIF.ordinal()) {
            viewHolder.markIv.setVisibility(View.VISIBLE);
            viewHolder.markIv.setImageResource(R.drawable.ic_article_gif_play_ctl);
        } else {
            viewHolder.markIv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rounds the corners at the two ends of the strip. In left-to-right layouts index 0 is the
     * left end and index feedSize - 1 the right end; right-to-left swaps them. With three posts in
     * left-to-right order, slot 0 gets left radii, slot 1 none and slot 2 right radii. With one
     * post, both flags are true, so all four corners are rounded and the left-radius placeholder
     * is used. With more than three posts, no shown slot counts as last.
     */
    private void loadThumbnail(Feed feed, UserFeedViewHolder.FeedItemViewHolder viewHolder,
            int feedPosition, int feedSize) {
        viewHolder.thumbnailIv.setAspectRatio(1F);
        ImageLoadMetrics metrics = new ImageLoadMetrics(viewHolder.getLayoutPosition());

        // This width is also used as the square decode size, so images are resized to the slot.
        int width = calcThumbnailWidth();

        boolean isFirst;
        boolean isLast;
        if (RtlUtil.isRtlByLocale()) {
            isFirst = feedPosition == feedSize - 1;
            isLast = feedPosition == 0;
        } else {
            isFirst = feedPosition == 0;
            isLast = feedPosition == feedSize - 1;
        }
        int placeHolder;
        if (isFirst) {
            placeHolder = R.drawable.shape_grid_image_place_holder_left_radius;
        } else if (isLast) {
            placeHolder = R.drawable.shape_grid_image_place_holder_right_radius;
        } else {
            placeHolder = R.drawable.shape_grid_image_place_holder_middle;
        }

        int dimenRadius = context.getResources().getDimensionPixelOffset(R.dimen.grid_item_radius);
        float topLeft = (isFirst ? dimenRadius : 0);
        float bottomLeft = (isFirst ? dimenRadius : 0);
        float topRight = (isLast ? dimenRadius : 0);
        float bottomRight = (isLast ? dimenRadius : 0);
        RoundingParams roundingParams = new RoundingParams();
        // RoundingParams takes radii in the order top-left, top-right, bottom-right, bottom-left.
        roundingParams.setCornersRadii(topLeft, topRight, bottomRight, bottomLeft);

        // The same end-aware placeholder serves as the error image, and HIGH priority with retry
        // applies to every thumbnail.
        KwaiImg.with(viewHolder.thumbnailIv)
                .setRoundParams(roundingParams)
                .setPlaceHolderImage(placeHolder)
                .setErrorImage(placeHolder)
                .setScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setResizeOptions(ResizeOptions.forSquareSize(width))
                .setLocalThumbnailPreviewsEnabled(true)
                .setPriority(Priority.HIGH)
                .setRetryEnable(true)
                .setRequestListener(new ImageMetricsListener(metrics))
                .setControllerListener(new RealShowListener(feed, metrics, listTabId))
                .load(ImageUrls.getUrl(feed.getPhoto().thumbnail))
                .into(viewHolder.thumbnailIv);
    }

    /**
     * Width of one thumbnail: (screen width − 2 × margin − 2 × divider) / 3 with integer division.
     * For example, 1080 px, 30 px margin and 6 px divider give (1080 − 60 − 12) / 3 = 336.
     */
    private static int calcThumbnailWidth() {
        Context context = ContextProvider.getContext();
        return (ScreenSize.getSize()[0] - context.getResources()
                .getDimensionPixelSize(R.dimen.user_feed_feed_item_margin_horizontal) * 2 - context
                .getResources().getDimensionPixelSize(R.dimen.user_feed_feed_item_divider_horizontal)
                * 2) / 3;
    }

    /**
     * Row height is top padding + bottom padding + header height + container top margin + one
     * thumbnail width, since thumbnails are square.
     */
    private static int calcItemHeight() {
        Context context = ContextProvider.getContext();
        return context.getResources().getDimensionPixelSize(R.dimen.user_feed_item_padding_top)
                + context.getResources().getDimensionPixelSize(R.dimen.user_feed_item_padding_bottom)
                + context.getResources().getDimensionPixelSize(R.dimen.user_feed_header_item_height)
                + context.getResources().getDimensionPixelSize(R.dimen.user_feed_feed_container_margin_top)
                + calcThumbnailWidth();
    }

    /**
     * Screen height divided by row height, plus one for a partly visible row: a 1920 px screen
     * with 500 px rows gives 3 + 1 = 4.
     */
    public static int calcVisibleRowCount() {
        int h = ScreenSize.getSize()[1];
        int count = h / calcItemHeight() + 1;
        return count;
    }

    private void onAvatarClick(UserFeedViewHolder viewHolder, UserFeed data, View v) {
        // Subtracting the header count turns the adapter position into an index among the user
        // rows.
        int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        clickPresenter.openUserProfile(data, position);
    }

    private void onNameClick(UserFeedViewHolder viewHolder, UserFeed data, View v) {
        int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        clickPresenter.openUserProfile(data, position);
    }

    /**
     * The presenter gets both the raw adapter position and the index among user rows.
     */
    private void onFollowClick(UserFeedViewHolder viewHolder, UserFeed userFeed, View v) {
        int adapterPosition = viewHolder.getAdapterPosition();
        int position = adapterPosition - getHeaderDataList().size();
        clickPresenter.onFollowClick(viewHolder.mFollowTv, userFeed, adapterPosition, position);
    }

    private void onFeedClick(Feed feed, int position, int subPosition, int feedPosition, View v) {
        // With no network, an error toast is shown and nothing opens.
        if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
            KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        // The detail screen opens only when the presenter has an attached fragment that still has
        // a context.
        if (clickPresenter.getAttachFragment() != null
                && clickPresenter.getAttachFragment().getContext() != null) {
            // The index passed is subPosition × 3 + feedPosition, so the third thumbnail (2) of
            // subPosition 2 gives 8.
            DetailActivity.startFromFragment(clickPresenter.getAttachFragment(), clickPresenter.mTabId, feed,
                    subPosition * 3 + feedPosition, "user_feed");
        }
    }

    /**
     * The listener captures the post and positions at bind time; because of the tag checks, these
     * are refreshed only when the slot's post or its content changes.
     */
    private void bindFeedClick(Feed feed, UserFeedViewHolder.FeedItemViewHolder viewHolder,
            int position, int subPosition, int feedPosition) {
        viewHolder.thumbnailIv
                .setOnClickListener(view -> onFeedClick(feed, position, subPosition, feedPosition,
                        view));
    }

}
