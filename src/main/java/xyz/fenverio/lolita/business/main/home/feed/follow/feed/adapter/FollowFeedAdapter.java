/*
 * Binds the follow feed's items into a RecyclerView and picks one of three row layouts for each
 * item: GIF, video or still image, chosen from the photo's type. Each bind sizes the media area to
 * the screen width while keeping the photo's proportions. It then loads the thumbnail with load
 * metrics and real-show tracking, fills in the author, title, counters and first hot comment, and
 * wires the click handlers. Most clicks turn the holder's adapter position into a data index by
 * subtracting the header count and hand off to the shared click presenter. Video gestures drive
 * the singleton PlayerManager, and a footer row shows a loading bar while more pages exist.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.feed.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.AbstractRealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.follow.adapter.FeedLoadingViewHolder;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.DownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.FollowFeedRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.follow.feed.presenter.SharePermissionCallback;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.color.ClickThrottle;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * Works through the base adapter's split between header, inner-item and footer rows. Inner view
 * types are packed with KwaiViewType and unpacked again before being compared with the 1001, 1002
 * and 1003 codes.
 */
public final class FollowFeedAdapter extends KwaiRecyclerAdapter {

    /**
     * Display width in pixels, read once in the constructor and used as the target width of every
     * media area. It stays 0 when no WindowManager is available.
     */
    private int screenWidth = 0;

    /**
     * Passed to each real-show listener so that show events can be told apart by tab.
     */
    private int tabIndex;

    /**
     * Shared handler for clicks. It also supplies the context, the tab id used in logging, the
     * list view whose layout manager finds item views, and the player event listener.
     */
    FollowFeedRecyclerClickPresenter presenter;

    public FollowFeedAdapter(Context context, FollowFeedRecyclerClickPresenter clickPresenter,
                             int tabIndex) {
        this.presenter = clickPresenter;
        // The screen width is taken from the default display's metrics and not from the parent
        // view, so every row is sized to the full display width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
            this.screenWidth = outMetrics.widthPixels;
        }

        this.tabIndex = tabIndex;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(final ViewGroup parent, int viewType) {
        // One loading footer layout serves every footer view type. Whether it shows a spinner is
        // decided later in onBindFooterViewHolder.
        return new FeedLoadingViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(final ViewGroup parent, int viewType) {
        // The incoming type is the packed value made by getInnerItemViewType, so it must be
        // unpacked before comparing. Type 1003 and any unknown type fall through to the plain
        // image holder.
        viewType = KwaiViewType.getOriginViewType(viewType);
        // 1001: GIF, 1002: video, anything else: image
        if (viewType == 1001) {
            return new FeedGifViewHolder(parent,
                                         R.layout.feed_follow_item_gif_text_layout);
        } else if (viewType == 1002) {
            return new FeedVideoViewHolder(parent, R.layout.feed_follow_item_video_text_layout);
        }

        return new FeedItemViewHolder(parent,
                                      R.layout.feed_follow_item_image_text_layout);
    }

    @Override
    public final void onBindInnerItemItemViewHolder(final RecyclerView.ViewHolder holder,
                                                    final int position,
                                                    final int extraOffset,
                                                    Object data) {
        // The base adapter passes the inner item's data object, which is always expected to be a
        // Feed here. A different type would fail this cast.
        final Feed feed = (Feed) data;

        double ratio;
        LinearLayout.LayoutParams lp;
        FeedItemViewHolder viewHolder;
        FeedVideoViewHolder viewVideoHolder;
        FeedGifViewHolder viewGifHolder;
        KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;

        // The branch is chosen from the holder's own stored type, so the casts below match the
        // holder that onCreateInnerItemViewHolder built for that type.
        final int viewType = KwaiViewType.getOriginViewType(kwaiViewHolder.getKwaiItemViewType());
        if (viewType == 1001) {
            viewGifHolder = (FeedGifViewHolder) kwaiViewHolder;
            bindUserInfo(feed, viewGifHolder);
            bindTitle(feed, viewGifHolder);

            // Scales the photo to the full screen width. For example, with a 1080 px screen and a
            // 540×720 photo the ratio is 2.0, so the GIF area is set to 1440 px high.
            ratio = screenWidth / (feed.getPhoto().width * 1.0f);

            lp = (LinearLayout.LayoutParams) viewGifHolder.gifRoot.getLayoutParams();
            int targetHeight = feed.getPhoto().height;
            lp.height = (int) (targetHeight * ratio);
            viewGifHolder.gifRoot.setLayoutParams(lp);
            // width/height, so 540×720 gives 0.75. The image view receives its inverse, 1.333,
            // which is the height-to-width proportion.
            float aspectRatio = computeAspectRatio(feed);
            viewGifHolder.imageView.setAspectRatio(1.0f / aspectRatio);

            // The metrics object records the holder's layout position. The request listener and
            // the real-show listener share it, so both report on the same load.
            ImageLoadMetrics metrics = new ImageLoadMetrics(viewGifHolder.getLayoutPosition());

            // The decode is resized to the on-screen size worked out above, 1080×1440 in the
            // example, so the full-size frame is never decoded. Only the thumbnail URL is loaded.
            KwaiImg.with(viewGifHolder.imageView)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setResizeOptions(
                            new ResizeOptions((int) (feed.getPhoto().width * ratio),
                                              (int) (feed.getPhoto().height * ratio))
                    )
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setPriority(Priority.HIGH)
                    .setRetryEnable(true)
                    .setAutoPlayAnimations(false)
                    .setRequestListener(new ImageMetricsListener(metrics))
                    .setControllerListener(new AbstractRealShowListener(feed, metrics, tabIndex) {
                        @Override
                        public void onRealShow() {
                            viewGifHolder.playControl.setVisibility(View.VISIBLE);
                        }
                    })
                    .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
                    .into(viewGifHolder.imageView);

            bindCounts(feed, viewGifHolder);
            bindGreatComment(feed, viewGifHolder);

            // This also sets an image click that opens the detail page. The GIF image listener
            // below must come after it so that it replaces that listener and a tap toggles the
            // animation instead.
            bindClickListeners(feed, viewGifHolder);

            viewGifHolder.playControl.setOnClickListener(v -> {
                onGifPlayClick(viewGifHolder, feed, v);
            });

            viewGifHolder.imageView.setOnClickListener(v -> {
                onGifImageClick(viewGifHolder, feed, v);
            });
        } else if (viewType == 1002) {
            viewVideoHolder = (FeedVideoViewHolder) kwaiViewHolder;

            bindUserInfo(feed, viewVideoHolder);
            bindTitle(feed, viewVideoHolder);
            // Video rows use the same width scaling as the other rows, but apply the computed
            // height to the player view itself rather than to an image view.
            viewVideoHolder.videoPlayerView.setEnableScaleTextureArea(true);

            ratio = screenWidth / (feed.getPhoto().width * 1.0f);

            lp = (LinearLayout.LayoutParams) viewVideoHolder.videoPlayerView
                    .getLayoutParams();
            int targetHeight = feed.getPhoto().height;
            lp.height = (int) (targetHeight * ratio);
            viewVideoHolder.videoPlayerView.setLayoutParams(lp);

            float aspectRatio = computeAspectRatio(feed);
            ImageLoadMetrics metrics = new ImageLoadMetrics(viewVideoHolder.getLayoutPosition());

            // The cover gets the same height-to-width proportion as the image rows and the same
            // pair of metrics and real-show listeners, so video covers are measured like images.
            viewVideoHolder.videoPlayerView.loadCoverImg(
                    ImageUrls.getUri(feed.getPhoto().thumbnail).toString(),
                    1.0f / aspectRatio,
                    new ImageMetricsListener(metrics),
                    new RealShowControllerListener(feed, metrics, tabIndex)
            );
            viewVideoHolder.videoPlayerView
                    .loadBackgroundImg(ImageUrls.getUri(feed.getPhoto().thumbnail).toString());
            viewVideoHolder.videoPlayerView
                    .changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
            // Each bind resets the recycled player view to its ready state, so a row reused from a
            // video that was playing does not keep that state.
            viewVideoHolder.videoPlayerView.setState(State.READY_TO_PLAY);

            bindGreatComment(feed, viewVideoHolder);
            bindCounts(feed, viewVideoHolder);
            bindClickListeners(feed, viewVideoHolder);

            viewVideoHolder.videoPlayerView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
                @Override
                public void onPlayClick() {
                    // The item view is looked up again through the list's layout manager from the
                    // current adapter position. If the row is no longer laid out, the tap is
                    // ignored.
                    int adapterPosition = viewVideoHolder.getAdapterPosition();
                    View itemView = presenter.mView.getAndroidView().getLayoutManager()
                            .findViewByPosition(adapterPosition);
                    if (itemView != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                .findViewById(R.id.feed_follow_item_video_view);
                        // Another photo may be loaded in the shared player. Releasing it first
                        // means the paused check below refers to this feed's photo and not to the
                        // other one.
                        if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                            PlayerManager.getInstance().releasePlayer();
                        }
                        if (PlayerManager.getInstance().paused) {
                            FeedEventLogger.logPhotoResume(presenter.mTabId, feed);
                            PlayerManager.getInstance().playCurrentWithSurface(playerView, true);
                        } else {
                            FeedEventLogger.logPhotoPlay(presenter.mTabId, feed);
                            PlayerManager.getInstance().play(feed, playerView);
                        }
                        // The player listener is set after play or resume is started, so player
                        // events from this row go to the presenter's follow adapter.
                        PlayerManager.getInstance().playerListener = presenter.mFollowPlayerEventAdapter;
                    }
                }

                @Override
                public void onPauseClick() {
                    // Pausing works on the shared player directly and needs no item view lookup,
                    // unlike the other gestures.
                    PlayerManager.getInstance().pause(false);
                    FeedEventLogger.logPhotoPause(presenter.mTabId, feed);
                }

                @Override
                public void onRetryClick() {
                    int adapterPosition = viewVideoHolder.getAdapterPosition();
                    View itemView = presenter.mView.getAndroidView().getLayoutManager()
                            .findViewByPosition(adapterPosition);
                    if (itemView != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                .findViewById(R.id.feed_follow_item_video_view);
                        // A retry always starts a fresh play of this feed. It does not check
                        // whether the player is paused or already holds this photo.
                        PlayerManager.getInstance().play(feed, playerView);
                    }
                }

                @Override
                public void onReplayClick() {
                    int adapterPosition = viewVideoHolder.getAdapterPosition();
                    View itemView = presenter.mView.getAndroidView().getLayoutManager()
                            .findViewByPosition(adapterPosition);
                    if (itemView != null) {
                        KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                .findViewById(R.id.feed_follow_item_video_view);
                        // Tries to replay what the player already holds. If rePlayCurrent returns
                        // false, a new play of this feed is started instead.
                        if (!PlayerManager.getInstance().rePlayCurrent(playerView, true)) {
                            PlayerManager.getInstance().play(feed, playerView, true);
                        }
                        FeedEventLogger.logPhotoReplay(presenter.mTabId, feed);
                        PlayerManager.getInstance().playerListener = presenter.mFollowPlayerEventAdapter;
                    }
                }

                @Override
                public void onJustClickClearScreen() {
                    int adapterPosition = viewVideoHolder.getAdapterPosition();
                    View itemView = presenter.mView.getAndroidView().getLayoutManager()
                            .findViewByPosition(adapterPosition);
                    if (itemView != null) {
                        ((KwaiPlayerView) itemView.findViewById(R.id.feed_follow_item_video_view))
                                .setState(State.READY_TO_PAUSE);
                    }
                }

                @Override
                public void onChangeModeClick(KwaiPlayerView.ScreenMode mode) {
                    // Repeated taps inside the throttle window are dropped before anything opens,
                    // so a double tap cannot start two screens.
                    if (ClickThrottle.isThrottled()) {
                        return;
                    }

                    // Turns the adapter position into an index in the inner data list. For
                    // example, adapter position 5 with 2 headers gives 3.
                    final int position = viewVideoHolder.getAdapterPosition() -
                            getHeaderDataList().size();
                    Feed.Photo photo = feed.getPhoto();
                    // landscape videos open the full-screen player, others open the detail page
                    if (photo.width > photo.height) {
                        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
                            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
                        } else {
                            // When another photo holds the player it is released. For the same
                            // photo the player is kept and only its detach listener is cleared
                            // before the full-screen player opens.
                            if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                                PlayerManager.getInstance().releasePlayer();
                            } else {
                                PlayerManager.getInstance().clearDetachListener();
                            }
                            VideoPlayerActivity.startFromFragment(presenter.getAttachFragment(), presenter.mTabId,
                                                      feed, position, "fullscreen");
                        }
                    } else {
                        presenter.openDetail(feed, position, "fullscreen");
                    }
                    // The full-screen click is logged in every case, including when the offline
                    // toast was shown or the detail page opened instead.
                    FeedEventLogger.logFullScreenClick(presenter.mTabId, feed);
                }
            });
        } else {
            viewHolder = (FeedItemViewHolder) kwaiViewHolder;

            bindUserInfo(feed, viewHolder);
            bindTitle(feed, viewHolder);

            ratio = screenWidth / (feed.getPhoto().width * 1.0f);

            lp = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            int targetHeight = feed.getPhoto().height;
            lp.height = (int) (targetHeight * ratio);
            viewHolder.imageView.setLayoutParams(lp);
            float aspectRatio = computeAspectRatio(feed);
            viewHolder.imageView.setAspectRatio(1.0f / aspectRatio);

            ImageLoadMetrics metrics = new ImageLoadMetrics(
                    viewHolder.getLayoutPosition());

            KwaiImg.with(viewHolder.imageView)
                    .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .setCacheType(IConfig.CacheType.FULL_CACHE)
                    .setResizeOptions(
                            new ResizeOptions((int) (feed.getPhoto().width * ratio),
                                              (int) (feed.getPhoto().height * ratio))
                    )
                    .setLocalThumbnailPreviewsEnabled(true)
                    .setPriority(Priority.HIGH)
                    .setRetryEnable(true)
                    .setRequestListener(new ImageMetricsListener(metrics))
                    .setControllerListener(
                            new RealShowListener(feed, metrics, tabIndex))
                    .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
                    .into(viewHolder.imageView);

            bindCounts(feed, viewHolder);
            bindGreatComment(feed, viewHolder);

            bindClickListeners(feed, viewHolder);
        }
    }

    private void onGifPlayClick(FeedGifViewHolder viewHolder, final Feed feed, View view) {
        // Computes the data index like the other handlers, but the toggle below does not use it.
        final int position = viewHolder.getAdapterPosition() -
                getHeaderDataList().size();
        // Toggles the animatable of the image controller. The clicked play control is passed so
        // that the toggle can update that view.
        FollowFeedRecyclerClickPresenter.toggleAnimatable(view, viewHolder.imageView.getController().getAnimatable());
    }

    private void onGifImageClick(FeedGifViewHolder viewHolder, final Feed feed, View view) {
        final int position = viewHolder.getAdapterPosition() -
                getHeaderDataList().size();
        // A tap on the image toggles the same animatable as a tap on the play control, and passes
        // the play control as the view to update.
        FollowFeedRecyclerClickPresenter.toggleAnimatable(viewHolder.playControl,
                                                          viewHolder.imageView.getController().getAnimatable());
    }

    @Override
    public final void onBindFooterViewHolder(final RecyclerView.ViewHolder holder,
                                             final int position,
                                             final int extraOffset,
                                             Object data) {
        KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;
        // For footers the data object is a Boolean that says whether more pages remain. It is
        // unboxed in the check below.
        Boolean hasMorePage = (Boolean) data;
        super.onBindFooterViewHolder(kwaiViewHolder, position, extraOffset, hasMorePage);
        FeedLoadingViewHolder loadingViewHolder = (FeedLoadingViewHolder) kwaiViewHolder;
        // While more pages exist the loading bar is shown in the accent color. On the last page it
        // is hidden with GONE, so the footer takes no space.
        if (hasMorePage) {
            loadingViewHolder.loadingBar.setColor(R.color.colorAccent);
            loadingViewHolder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            loadingViewHolder.loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles clicks shared by all three row types. Each lambda captures the holder and the feed,
     * so a handler reads the holder's current adapter position only when the click happens.
     */
    private void bindClickListeners(Feed feed, FeedItemViewHolder viewHolder) {
        viewHolder.downloadButton.setOnClickListener(
                v -> {
                    onDownloadClick(viewHolder, feed, v);
                });

        viewHolder.shareButton.setOnClickListener(
                v -> {
                    onShareClick(viewHolder, feed, v);
                });

        viewHolder.commentButton.setOnClickListener(
                v -> {
                    onCommentClick(viewHolder, feed, v);
                });

        viewHolder.likeButton.setOnClickListener(
                v -> {
                    onLikeClick(viewHolder, feed, v);
                }
        );

        viewHolder.moreButton.setOnClickListener(
                v -> {
                    onMoreClick(viewHolder, feed, v);
                }
        );

        // The null check covers layouts that have no feed_follow_item_img view. In those rows no
        // image click is wired.
        if (viewHolder.imageView != null) {
            viewHolder.imageView.setOnClickListener(
                    v -> {
                        onImageClick(viewHolder, feed, v);
                    }
            );
        }
        // The avatar, the name and the title all log a profile click. The avatar and name open the
        // user's profile, while the title opens the detail page.
        viewHolder.avatar.setOnClickListener(
                v -> {
                    onAvatarClick(viewHolder, feed, v);
                }
        );

        viewHolder.nameView.setOnClickListener(
                v -> {
                    onNameClick(viewHolder, feed, v);
                }
        );

        viewHolder.titleView.setOnClickListener(
                v -> {
                    onTitleClick(viewHolder, feed, v);
                }
        );

        viewHolder.greatCommentLayout.setOnClickListener(
                v -> {
                    onGreatCommentClick(viewHolder, feed, v);
                }
        );
    }

    private void onDownloadClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        // The click is logged before the network check, so clicks made while offline are counted
        // too.
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        FeedEventLogger.logDownloadClick(presenter.mTabId, feed);
        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        // The presenter's context must be a BaseActivity, because the permission request runs
        // through that activity. The download itself happens in the permission callback.
        BaseActivity activity = (BaseActivity) presenter.getContext();
        activity.requestPermission(new DownloadPermissionCallback(presenter, feed, activity),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void onShareClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        TextView shareCountView = viewHolder.shareCountView;
        FeedEventLogger.logClickShare(presenter.mTabId, feed);
        BaseActivity activity = (BaseActivity) presenter.getContext();
        // Share asks for the same two storage permissions as download, but skips the network
        // check. The share count view is passed to the callback so it can refresh the count.
        activity.requestPermission(new SharePermissionCallback(presenter, feed, activity, shareCountView),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    private void onCommentClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        // Each detail-opening handler passes a source label such as "comment", "image", "title" or
        // "hot_comment" along with the data index.
        presenter.openDetail(feed, position, "comment");
        FeedEventLogger.logCommentClick(presenter.mTabId, feed);
    }

    private void onLikeClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        // The like icon and count views are handed to the presenter, which updates them itself.
        presenter.onLikeClick(viewHolder.likeIcon, viewHolder.likeCountView, feed);
    }

    private void onMoreClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int adapterPosition = viewHolder.getAdapterPosition();
        final int position = adapterPosition -
                getHeaderDataList().size();
        // Both positions are passed: the raw adapter position, which counts headers, and the data
        // index, which does not.
        presenter.showMoreDialog(feed, adapterPosition, position);
    }

    private void onImageClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        presenter.openDetail(feed, position, "image");
    }

    private void onAvatarClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        // Unlike most handlers, the profile handlers pass the raw adapter position without
        // subtracting the header count.
        final int position = viewHolder.getAdapterPosition();
        FeedEventLogger.logProfileClick(presenter.mTabId, feed);
        presenter.openUserProfile(feed, position);
    }

    private void onNameClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition();
        FeedEventLogger.logProfileClick(presenter.mTabId, feed);
        presenter.openUserProfile(feed, position);
    }

    private void onTitleClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        FeedEventLogger.logProfileClick(presenter.mTabId, feed);
        presenter.openDetail(feed, position, "title");
    }

    private void onGreatCommentClick(FeedItemViewHolder viewHolder, final Feed feed, View v) {
        final int position = viewHolder.getAdapterPosition() - getHeaderDataList().size();
        presenter.openDetail(feed, position, "hot_comment");
        FeedEventLogger.logHotComment(presenter.mTabId, feed);
    }

    @Override
    public final int getInnerItemViewType(int position) {
        // Position is an index into the inner data list, so header rows are not counted here. The
        // photo's type field is compared with the ordinals of Feed.Photo.Type.
        Feed _feedData = (Feed) getInnerItemDataList().get(position);
        if (_feedData.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1001, 8192);
        } else if (_feedData.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1002, 8192);
        } else if (_feedData.getPhoto().type == Feed.Photo.Type.IMAGE.ordinal()) {
            // Only types that match none of the three ordinals fall back to the base adapter's
            // view type.
            return KwaiViewType.makeKwaiViewType(1003, 8192);
        }

        return super.getInnerItemViewType(position);
    }

    /**
     * Shows only the first comment of the feed. A null list, an empty list or a null first entry
     * hides the whole section, which matters for recycled rows that had a comment before.
     */
    private static void bindGreatComment(final Feed feed, FeedItemViewHolder viewHolder) {
        Resources res = viewHolder.itemView.getContext().getResources();
        List<CommentsBean.Comment> commentList = feed.getComments();
        if (commentList == null || commentList.isEmpty() || commentList.get(0) == null) {
            viewHolder.greatCommentLayout.setVisibility(View.GONE);
            return;
        }

        CommentsBean.Comment comment = commentList.get(0);
        viewHolder.greatCommentLayout.setVisibility(View.VISIBLE);
        // Setting round-as-circle makes the avatar a circle, so the 5 px corner radius passed
        // first does not decide the shape.
        RoundingParams params = RoundingParams.fromCornersRadius(5);
        params.setRoundAsCircle(true);
        KwaiImg.with(viewHolder.greatCommentAvatar)
                .setRoundParams(params)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(res.getDrawable(R.drawable.shape_avatar_place_holder))
                .load(ImageUrls.getUri(comment.headUrls))
                .into(viewHolder.greatCommentAvatar);
        viewHolder.greatCommentName.setText(comment.authorName);
        ImageSpan imageSpan = new ImageSpan(viewHolder.itemView.getContext(), R.drawable.ic_great_comment_hot);
        // The three leading spaces make room for the hot icon. The ImageSpan replaces only the
        // first space, leaving two as a gap, so "nice" shows as the icon, two spaces and "nice".
        SpannableString spannableString = new SpannableString("   " + comment.content);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.greatCommentContent.setText(spannableString);
    }

    private static void bindUserInfo(Feed feed, FeedItemViewHolder viewHolder) {
        // The author avatar is drawn as a circle from the small image cache, with a placeholder
        // shape shown while it loads.
        RoundingParams params = RoundingParams.fromCornersRadius(5);
        params.setRoundAsCircle(true);
        KwaiImg.with(viewHolder.avatar).setRoundParams(params)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(
                        viewHolder.avatar.getContext().getResources().getDrawable(
                                R.drawable.shape_avatar_place_holder))
                .load(ImageUrls.getUri(feed.getUser().getHead())).into(viewHolder.avatar);

        viewHolder.nameView.setText(feed.getUser().getName());
        viewHolder.nameView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    }

    private static void bindTitle(Feed feed, FeedItemViewHolder viewHolder) {
        String description = feed.getPhoto().title;
        // A null or empty title hides the view with GONE, so a recycled row never shows an earlier
        // item's title.
        if (!TextUtils.isEmpty(description)) {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(description);
            viewHolder.titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
        }
    }

    private static float computeAspectRatio(Feed feed) {
        // The cast to float comes before the division, so integer sizes do not truncate. For
        // example, 1920×1080 gives 1.777 and not 1.
        return (float) feed.getPhoto().width / feed.getPhoto().height;
    }

    private static void bindCounts(Feed feed, FeedItemViewHolder viewHolder) {
        // A single flag controls both download and share: when download is forbidden, both buttons
        // and their icons are disabled.
        viewHolder.downloadButton.setEnabled(!feed.isDownloadForbidden());
        viewHolder.downloadIcon.setEnabled(!feed.isDownloadForbidden());
        viewHolder.shareButton.setEnabled(!feed.isDownloadForbidden());
        viewHolder.shareIcon.setEnabled(!feed.isDownloadForbidden());

        Resources res = viewHolder.itemView.getContext().getResources();

        int shareCount = feed.getCount().forwardCount;
        // A count of zero hides its label instead of showing 0. Any other value is formatted by
        // CountFormatter.
        if (shareCount == 0) {
            viewHolder.shareCountView.setVisibility(View.GONE);
        } else {
            viewHolder.shareCountView.setVisibility(View.VISIBLE);
            viewHolder.shareCountView.setText(CountFormatter.format(shareCount));
        }

        int commentCount = feed.getCount().commentCount;
        if (commentCount == 0) {
            viewHolder.commentCountView.setVisibility(View.GONE);
        } else {
            viewHolder.commentCountView.setVisibility(View.VISIBLE);
            viewHolder.commentCountView.setText(CountFormatter.format(commentCount));
        }

        int likeCount = feed.getCount().likeCount;
        if (likeCount == 0) {
            viewHolder.likeCountView.setVisibility(View.GONE);
        } else {
            viewHolder.likeCountView.setVisibility(View.VISIBLE);
            viewHolder.likeCountView.setText(CountFormatter.format(likeCount));
        }

        // The liked state sets both the heart icon and the like count color, so the two always
        // match after a bind.
        if (feed.getPhoto().isLiked) {
            viewHolder.likeIcon.setImageResource(R.drawable.ic_article_like);
            viewHolder.likeCountView.setTextColor(res.getColor(R.color.common_red_color));
        } else {
            viewHolder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
            viewHolder.likeCountView.setTextColor(res.getColor(R.color.feed_operation_tab_text_color));
        }
    }

    /**
     * Holds the views common to every row type. The GIF and video holders extend it, which lets
     * the shared bind helpers take any of the three holders.
     */
    public static class FeedItemViewHolder extends KwaiViewHolder {
        protected KwaiImageView avatar;
        protected ImageView moreButton;
        protected TextView nameView;
        protected TextView titleView;
        protected KwaiImageView imageView;
        protected LinearLayout downloadButton;
        protected ImageView downloadIcon;
        protected LinearLayout shareButton;
        protected ImageView shareIcon;
        protected TextView shareCountView;
        protected LinearLayout commentButton;
        protected TextView commentCountView;
        protected LinearLayout likeButton;
        protected ImageView likeIcon;
        protected TextView likeCountView;

        protected View greatCommentLayout;
        protected KwaiImageView greatCommentAvatar;
        protected TextView greatCommentName;
        protected TextView greatCommentContent;

        public FeedItemViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);

            avatar = (KwaiImageView) findViewById(R.id.feed_follow_item_avatar);
            moreButton = (ImageView) findViewById(R.id.feed_follow_item_more);
            // The more button, the download and share icons, and the image children of the
            // download, share and comment buttons are all tinted with the same gray selector, so
            // they change color when pressed.
            DrawableTint.tintImage(moreButton, R.color.selector_gray_color_button);
            nameView = (TextView) findViewById(R.id.feed_follow_item_name);
            titleView = (TextView) findViewById(R.id.feed_follow_item_title);
            imageView = (KwaiImageView) findViewById(R.id.feed_follow_item_img);
            downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
            tintImageViews(downloadButton);

            downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
            DrawableTint.tintImage(downloadIcon, R.color.selector_gray_color_button);

            shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
            tintImageViews(shareButton);

            shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
            DrawableTint.tintImage(shareIcon, R.color.selector_gray_color_button);

            shareCountView = (TextView) findViewById(R.id.feed_item_share_num);
            commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
            tintImageViews(commentButton);

            commentCountView = (TextView) findViewById(R.id.feed_item_comment_num);
            likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
            likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
            likeCountView = (TextView) findViewById(R.id.feed_item_like_num);

            greatCommentLayout = findViewById(R.id.great_comment_layout);
            greatCommentAvatar = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
            greatCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
            greatCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
        }

        private static void tintImageViews(ViewGroup parent) {
            // Only the direct children of the group are checked. An ImageView nested deeper inside
            // is not tinted.
            for (int flag = 0; flag < parent.getChildCount(); flag++) {
                View child = parent.getChildAt(flag);
                if (child instanceof ImageView) {
                    DrawableTint.tintImage((ImageView) child, R.color.selector_gray_color_button);
                }
            }
        }
    }

    public static final class FeedGifViewHolder extends FeedItemViewHolder {

        /**
         * gifRoot is the container whose height is set from the width scaling, and playControl is
         * shown once the GIF has been displayed.
         */
        protected FrameLayout gifRoot;
        protected View playControl;

        public FeedGifViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
            playControl = findViewById(R.id.feed_item_play_ctl);
        }
    }

    public static final class FeedVideoViewHolder extends FeedItemViewHolder {
        /**
         * Player view reused across binds. Its id is also the one the gesture handlers look up
         * again through the layout manager.
         */
        protected KwaiPlayerView videoPlayerView;

        public FeedVideoViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            videoPlayerView = (KwaiPlayerView) findViewById(
                    R.id.feed_follow_item_video_view);
        }
    }
}
