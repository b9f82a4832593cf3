/*
 * Binds a recycler list in which each recommended-user row shows up to three square photo or video
 * thumbnails, a name, an avatar and a chat button, with a Boolean footer that toggles a load-more
 * bar. A bind hides all three thumbnail slots, then reveals one for each photo whose first
 * thumbnail URL is non-empty, rounding only the outer corners according to layout direction.
 * computePhotoWidth splits the screen width, minus margins and dividers, into thirds. The same
 * value sizes each thumbnail decode and, in PhotoListViewHolder, the photo container and the fixed
 * row height. Thumbnail taps open the detail screen, and the chat button, name and avatar report
 * to the presenter.
 */
package xyz.fenverio.lolita.business.main.im.topbar;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.ContextProvider;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.utils.RtlUtil;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.DetailActivity;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.im.api.bean.ImUserBean;
import xyz.fenverio.lolita.business.main.im.presenter.recommend.ImRecommendListPresenter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.color.ClickThrottle;

/**
 * 推荐图集列表
 */
public final class RecommendPhotoListAdapter extends KwaiRecyclerAdapter {

    /**
     * Receives the chat and portrait taps and supplies the Context for the detail screen.
     */
    private ImRecommendListPresenter presenter;

    public RecommendPhotoListAdapter(ImRecommendListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * data must be a non-null Boolean: true shows the accent-colored bar and false collapses it.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int section, int position,
                                          Object data) {
        Boolean hasMore = (Boolean) data;
        super.onBindFooterViewHolder((KwaiViewHolder) holder, section, position, data);

        FooterLoadingViewHolder loadingFooterViewHolder = (FooterLoadingViewHolder) holder;

        if (hasMore) {
            loadingFooterViewHolder.progressBar.setColor(R.color.colorAccent);
            loadingFooterViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            loadingFooterViewHolder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The holder must be a PhotoListViewHolder and the data an ImUserBean with non-null photo and
     * head lists.
     */
    @Override
    public void onBindInnerItemItemViewHolder(
        RecyclerView.ViewHolder holder, int section, int position, Object data) {

        final KwaiViewHolder viewHolder = (KwaiViewHolder) holder;
        final ImUserBean imUserBean = (ImUserBean) data;
        final PhotoListViewHolder photoViewHolder = (PhotoListViewHolder) viewHolder;

        // All three slots are hidden first, so a recycled row with fewer photos shows no stale
        // thumbnails. INVISIBLE keeps each slot's space, and the container must hold at least
        // three children.
        for (int i = 0; i < 3; i++) {
            photoViewHolder.photoContainer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // The loop walks every photo but only fills indexes 0 to 2. Every photo read here needs a
        // Photo with at least one thumbnail, because get(0) is called before the index check.
        for (int i = 0; i < imUserBean.getPhotos().size(); i++) {
            String url =
                imUserBean.getPhotos().get(i).getPhoto().thumbnail.get(0).url;

            // 每个item最多三张
            if (i < 3 && !TextUtils.isEmpty(url)) {
                // A photo with an empty URL leaves its slot hidden, and later photos keep their
                // own index rather than moving into the gap.
                final Feed feed = imUserBean.getPhotos().get(i);
                final View container = photoViewHolder.photoContainer.getChildAt(i);
                container.setVisibility(View.VISIBLE);
                // The lambda captures this slot's feed, and setting it on each bind replaces the
                // listener left by a previous row.
                container.setOnClickListener((view) -> openDetail(feed, view));
                boolean leftRound = false;
                boolean rightRound = false;

                // 根据元素位置和语言环境来确定圆角
                int trueTotal = 3;
                // trueTotal is min(3, photo count), so trueTotal - 1 is the last filled index. For
                // example, with two photos in left-to-right layout, index 0 rounds its left side
                // and index 1 its right; in right-to-left the sides swap. With a single photo,
                // both sides are rounded.
                if (3 > imUserBean.getPhotos().size()) {
                    trueTotal = imUserBean.getPhotos().size();
                }

                if ((RtlUtil.isRtlByLocale() && i == (trueTotal - 1))
                    || (!RtlUtil.isRtlByLocale() && i == 0)) {
                    leftRound = true;
                }

                if ((RtlUtil.isRtlByLocale() && i == 0)
                    || (!RtlUtil.isRtlByLocale() && i == (trueTotal - 1))) {
                    rightRound = true;
                }

                int pixelRound =
                    container.getContext().getResources().getDimensionPixelOffset(R.dimen.grid_item_radius);
                // Radii run top-left, top-right, bottom-right, bottom-left, so leftRound rounds
                // both left corners and rightRound both right corners. A middle slot stays square.
                RoundingParams rp = new RoundingParams();

                // 位置不同，设置的圆角也不同
                rp.setCornersRadii(leftRound ? pixelRound : 0, rightRound ? pixelRound : 0,
                    rightRound ? pixelRound : 0, leftRound ? pixelRound : 0);

                // 位置不同，placeHolder的背景也不同
                int placeHolderRes;
                // When both flags are set, as for a single photo, the left-radius placeholder is
                // used.
                if (leftRound) {
                    placeHolderRes = R.drawable.shape_grid_image_place_holder_left_radius;
                } else if (rightRound) {
                    placeHolderRes = R.drawable.shape_grid_image_place_holder_right_radius;
                } else {
                    placeHolderRes = R.drawable.shape_grid_image_place_holder_middle;
                }

                // The thumbnail is decoded as a square of this size, matching the container height
                // set in the holder.
                final int size = computePhotoWidth();

                KwaiImageView photo = container.findViewById(R.id.im_recommend_element);
                ImageView video = container.findViewById(R.id.im_recommend_element_play);

                // The photo type is stored as an int and compared with the ordinal of VIDEO. Only
                // a video shows the play icon; other types hide it with INVISIBLE.
                if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
                    video.setVisibility(View.VISIBLE);
                } else {
                    video.setVisibility(View.INVISIBLE);
                }

                KwaiImg.with(photo)
                    .setRoundParams(rp)
                    .setPlaceHolderImage(placeHolderRes)
                    .setErrorImage(placeHolderRes)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setResizeOptions(ResizeOptions.forSquareSize(size))
                    .load(url)
                    .into(photo);
            }
        }

        // The name is written on every bind, replacing the recycled row's text.
        photoViewHolder.username.setText(imUserBean.getName());

        RoundingParams roundingParams = RoundingParams.fromCornersRadius(84F);
        roundingParams.setRoundAsCircle(true);
        // An empty head list or a null first entry loads the default drawable. Otherwise the whole
        // list is passed to ImageUrls.getUrl, and the default drawable is used as placeholder and
        // error image.
        if (imUserBean.getHead().isEmpty() || imUserBean.getHead().get(0) == null) {
            KwaiImg.with(photoViewHolder.avatar)
                .setRoundParams(roundingParams)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(R.drawable.ic_article_default_avatar)
                .into(photoViewHolder.avatar);
        } else {
            KwaiImg.with(photoViewHolder.avatar)
                .setRoundParams(roundingParams)
                .setPlaceHolderImage(R.drawable.ic_article_default_avatar)
                .setErrorImage(R.drawable.ic_article_default_avatar)
                .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setCacheType(IConfig.CacheType.FULL_CACHE)
                .load(ImageUrls.getUrl(imUserBean.getHead()))
                .into(photoViewHolder.avatar);
        }

        // Only the chat button is throttled. The name and avatar taps both use plain listeners
        // that send the user's target to onClickPortrait.
        ClickThrottle.setThrottledClickListener(photoViewHolder.chatButton,
            (view) -> startChat(imUserBean, view));

        photoViewHolder.username.setOnClickListener((view) -> openChatByTarget2(
            imUserBean, view));

        photoViewHolder.avatar.setOnClickListener((view) -> openChatByTarget(imUserBean,
            view));
    }

    /**
     * The screen is opened from the presenter's Context, with the feed passed along with the fixed
     * -9996 and "imessage" arguments as they stand.
     */
    private void openDetail(Feed feed, final View view) {
        DetailActivity
            .startFromContext(presenter.getContext(), -9996, feed, "imessage");
    }

    /**
     * Hands the whole bean to the presenter's chat action.
     */
    private void startChat(ImUserBean userBean, final View view) {
        presenter.onClickChatButton(userBean);
    }

    /**
     * Behaves the same as openChatByTarget: both pass only the target to onClickPortrait.
     */
    private void openChatByTarget2(ImUserBean userBean, final View view) {
        presenter.onClickPortrait(userBean.getTarget());
    }

    /**
     * Used for avatar taps; only the target leaves this adapter.
     */
    private void openChatByTarget(ImUserBean userBean, final View view) {
        presenter.onClickPortrait(userBean.getTarget());
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int section) {
        // The footer holder's progress bar is the one that onBindFooterViewHolder toggles.
        return new FooterLoadingViewHolder(parent, R.layout.im_recommend_footer_loading_item_layout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int section) {
        // The header is a plain holder around its layout and has no fields to bind.
        return new KwaiViewHolder(parent, R.layout.im_recommend_photo_list_header_layout);
    }

    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int section) {
        // Each inner row uses the layout whose height is fixed in PhotoListViewHolder.
        return new PhotoListViewHolder(parent, R.layout.im_recommend_list_item_layout);
    }

    /**
     * 推荐列表：加载更多item
     */
    public final class FooterLoadingViewHolder extends KwaiViewHolder {

        /**
         * 进度条
         */
        private KwaiProgressBar progressBar =
            (KwaiProgressBar)findViewById(R.id.im_recommend_footer_loading_more_progressbar);

        /**
         * 构造ViewHolder
         */
        public FooterLoadingViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
    }

    /**
     * 推荐图片列表ViewHolder
     */
    public final class PhotoListViewHolder extends KwaiViewHolder {

        /**
         * 头像
         */
        private KwaiImageView avatar =
            (KwaiImageView)itemView.findViewById(R.id.im_recommend_list_avatar);

        /**
         * 用户名
         */
        private TextView username =
            (TextView)itemView.findViewById(R.id.im_recommend_list_username);

        /**
         * 聊天按钮
         */
        private TextView chatButton =
            (TextView)itemView.findViewById(R.id.im_recommend_list_chat_button);

        /**
         * 三张图的容器
         */
        private LinearLayout photoContainer =
            (LinearLayout)itemView.findViewById(R.id.im_recommend_list_photo_container);

        /**
         * The row height is fixed here rather than being left to the layout. For example, with
         * 16px padding, a 100px header, a 10px margin and a 330px photo width, the height is 16 ×
         * 2 + 100 + 10 + 330 = 472px.
         */
        public PhotoListViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            Context context = ContextProvider.getContext();
            int totalHeight =
                context.getResources().getDimensionPixelSize(R.dimen.im_recommend_item_padding_vertical)
                    * 2                                                              // 列表上下的留白
                    + context.getResources().getDimensionPixelSize(R.dimen.im_recommend_header_item_height)
                    // 顶部布局的高度
                    + context.getResources().getDimensionPixelSize(R.dimen.im_recommend_photo_container_margin_top)
                    // 顶部布局和图集的间距
                    + computePhotoWidth();                                             // 图集的高度

            // If the inflated row has no layout params, new RecyclerView params are created with
            // full width; otherwise only the height is replaced.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
                itemView.setLayoutParams(lp);
            } else {
                lp.height = totalHeight;
            }

            // The container height is set to the same value as the thumbnail size, which keeps
            // each slot square.
            int photoSize = computePhotoWidth();
            photoContainer.getLayoutParams().height = photoSize;
        }
    }

    /**
     * 根据屏幕宽度，计算方形图片宽度(包括边界)
     *
     * @return 图片的宽度
     */
    private static int computePhotoWidth() {
        // The width is screenSize[0] minus two side margins and two dividers, divided by three
        // with integer truncation. For example, a width of 1080 with a 30px margin and a 15px
        // divider gives 1080 − (60 + 30) = 990, and 990 / 3 = 330.
        Context context = ContextProvider.getContext();
        int[] screenSize = ScreenSize.getSize();

        int margins =
            context.getResources()
                .getDimensionPixelSize(R.dimen.im_recommend_photo_margin_horizontal)
                * 2 // 左右留白
                + (context.getResources()
                .getDimensionPixelSize(R.dimen.im_recommend_photo_divider_horizontal) * 2);
        //分割线
        int photoTotalWidth = screenSize[0] - margins;
        return photoTotalWidth / 3;
    }
}
