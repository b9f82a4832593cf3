/*
 * Binds profile feed entries to RecyclerView rows. Video entries get a row with a player view,
 * every other entry gets an image row, and the footer row shows or hides a loading spinner based
 * on a Boolean. Binding fills the shared author, title, top-comment and count views, sizes the
 * media to the screen width captured in the constructor, and attaches click handlers. Each handler
 * turns the holder's adapter position into a data index by subtracting the header count, and most
 * of them log a click event. They then hand off to the click presenter, a permission request or
 * the shared PlayerManager singleton. Like clicks change the Feed in place and update the row's
 * views directly instead of rebinding.
 */
package xyz.fenverio.lolita.business.main.profile.feed.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kuaishou.proto.log.content.message.nano.ContentProto;
import com.kuaishou.proto.log.event.message.nano.EventProto;
import com.kwai.android.image.KwaiImageView;
import com.kwai.android.image.KwaiImg;
import com.kwai.android.image.interfaces.IConfig;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.velbeno.gifshow.log.LogManager;
import com.velbeno.gifshow.log.utils.StringUtils;

import java.util.List;
import java.util.Locale;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.report.FeedEventReporter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedClickPresenter;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.SharePermissionCallback;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.DownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.profile.feed.presenter.ProfileFeedRecyclerPresenter;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.color.ClickThrottle;
import xyz.fenverio.lolita.framework.color.DrawableTint;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public final class ProfileFeedAdapter extends KwaiRecyclerAdapter {

    /**
     * Display width in pixels, read once in the constructor. It stays 0 when no WindowManager is
     * returned, which makes every media height computed from it 0.
     */
    private int screenWidth = 0;

    /**
     * Taken from the recycler presenter at construction. Every click and player-gesture handler
     * below goes through this one presenter.
     */
    ProfileFeedClickPresenter clickPresenter;

    /**
     * Not read by this adapter itself; it is passed unchanged to the real-show listeners created
     * on each bind.
     */
    private int sourceType;

    /**
     * The width is sampled only here, so a rotation or window resize is not reflected in row
     * heights until a new adapter is constructed.
     */
    public ProfileFeedAdapter(Context context, ProfileFeedRecyclerPresenter profileFeedRecyclerPresenter, int sourceType) {
        this.clickPresenter = profileFeedRecyclerPresenter.mFeedClickPresenter;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        this.sourceType = sourceType;
    }

    /**
     * Width divided by height as floats. A 1080x1920 photo gives 0.5625, and the bind code passes
     * the inverse (about 1.78) as a height-over-width ratio.
     */
    private static float getAspectRatio(final Feed feed) {
        return (float) feed.getPhoto().width / feed.getPhoto().height;
    }

    /**
     * Hides the title when it is null or empty, so a recycled row never keeps the previous entry's
     * title text.
     */
    private static void bindTitle(Feed feed, FeedItemViewHolder holder) {
        String titleStr = feed.getPhoto().title;
        if (!TextUtils.isEmpty(titleStr)) {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(titleStr);
            // The typeface is reapplied on every bind, alongside the text, for whichever entry the
            // recycled view now shows.
            holder.titleText.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the author avatar into a circular frame with a placeholder drawable shown while it
     * loads, using the small-image cache. The author name is then set in the medium typeface.
     */
    private static void bindUserInfo(Feed feed, FeedItemViewHolder holder) {
        Resources r = holder.itemView.getContext().getResources();

        {
            // Circle rounding is switched on right after, so the avatar is drawn as a circle.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
            roundingParams.setRoundAsCircle(true);
            KwaiImg.with(holder.avatar)
                    .setRoundParams(roundingParams)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setPlaceHolderImage(r.getDrawable(R.drawable.shape_avatar_place_holder))
                    .load(ImageUrls.getUri(feed.getUser().getHead()))
                    .into(holder.avatar);
        }

        holder.nameText.setText(feed.getUser().getName());
        holder.nameText.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    }

    /**
     * The download and share controls are enabled or disabled together from one flag. Each of the
     * three counts is then shown only when it is nonzero. For example, forwardCount 0 hides the
     * share number, while 1500 shows whatever CountFormatter makes of it.
     */
    private static void bindCounts(Feed feed, FeedItemViewHolder holder) {
        // Both the share button and its icon follow the download-forbidden flag as well, so a
        // forbidden entry has both actions disabled at once.
        holder.downloadButton.setEnabled(!feed.isDownloadForbidden());
        holder.downloadIcon.setEnabled(!feed.isDownloadForbidden());
        holder.shareButton.setEnabled(!feed.isDownloadForbidden());
        holder.shareIcon.setEnabled(!feed.isDownloadForbidden());

        {
            int shareCount = feed.getCount().forwardCount;
            if (shareCount == 0) {
                holder.shareCount.setVisibility(View.GONE);
            } else {
                holder.shareCount.setVisibility(View.VISIBLE);
                holder.shareCount.setText(CountFormatter.format(shareCount));
            }
        }

        {
            int commentCount = feed.getCount().commentCount;
            if (commentCount == 0) {
                holder.commentCount.setVisibility(View.GONE);
            } else {
                holder.commentCount.setVisibility(View.VISIBLE);
                holder.commentCount.setText(CountFormatter.format(commentCount));
            }
        }

        {
            int likeCount = feed.getCount().likeCount;
            if (likeCount == 0) {
                holder.likeCount.setVisibility(View.GONE);
            } else {
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.likeCount.setText(CountFormatter.format(likeCount));
            }
        }

        // Icon and count colour mirror isLiked. onLikeClick repeats exactly this styling when it
        // flips the flag without a rebind, so the two places must be changed together.
        if (feed.getPhoto().isLiked) {
            holder.likeIcon.setImageResource(R.drawable.ic_article_like);
            holder.likeCount.setTextColor(holder.itemView.getContext().getResources().
                    getColor(R.color.common_red_color));
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
            holder.likeCount.setTextColor(holder.itemView.getContext().getResources().
                    getColor(R.color.feed_operation_tab_text_color));
        }
    }

    /**
     * Only the first comment of the entry is shown, and only when the list is non-null, non-empty
     * and its first element is non-null. In every other case the whole top-comment block is
     * hidden.
     */
    private static void bindGreatComment(Feed feed, FeedItemViewHolder holder) {
        Resources r = holder.itemView.getContext().getResources();
        List<CommentsBean.Comment> comments = feed.getComments();
        if (comments != null && !comments.isEmpty() && comments.get(0) != null) {
            CommentsBean.Comment comment = comments.get(0);
            holder.greatCommentLayout.setVisibility(View.VISIBLE);
            {
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
                roundingParams.setRoundAsCircle(true);
                KwaiImg.with(holder.greatCommentAvatars)
                        .setRoundParams(roundingParams)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .setPlaceHolderImage(r.getDrawable(R.drawable.shape_avatar_place_holder))
                        .load(ImageUrls.getUri(comment.headUrls))
                        .into(holder.greatCommentAvatars);
            }
            holder.greatCommentName.setText(comment.authorName);
            // A new ImageSpan is created on each bind because a span instance belongs to one text.
            ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(), R.drawable.ic_great_comment_hot);
            // The three leading spaces make room for the icon. The span covers index 0 to 1, so
            // the first space is drawn as the icon and the other two separate it from the text.
            // "Nice" becomes "   Nice" with the icon over the first character.
            SpannableString spannableString = new SpannableString("   " + comment.content);
            spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.greatCommentContent.setText(spannableString);
        } else {
            holder.greatCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the photo's stored int type with the enum ordinal, so the stored value must match
     * Type.VIDEO's declaration position. Non-video entries fall through to the base adapter's
     * type, which onCreateInnerItemViewHolder turns into the image row.
     */
    @Override
    public int getInnerItemViewType(int position) {
        Feed feed = (Feed) getInnerItemDataList().get(position);
        if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            // 1002 marks a video item
            return KwaiViewType.makeKwaiViewType(1002, 8192);
        }
        return super.getInnerItemViewType(position);
    }

    /**
     * Every footer row is created from the loading layout. Whether the spinner shows is decided
     * only at bind time.
     */
    @Override
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new ProfileFeedAdapter.FooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    /**
     * Unpacks the origin part of the composite type built in getInnerItemViewType. Only 1002
     * yields a VideoItemViewHolder; any other type yields the image-and-text holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        if (KwaiViewType.getOriginViewType(viewType) == 1002) {
            return new VideoItemViewHolder(parent, R.layout.main_profile_item_video_text_layout);
        }
        return new ProfileFeedAdapter.FeedItemViewHolder(parent, R.layout.main_profile_item_image_text_layout);
    }

    /**
     * The footer data must be a Boolean. A null would fail when unboxed at the if, and any other
     * type fails the cast.
     */
    @Override
    public void onBindFooterViewHolder(RecyclerView.ViewHolder rawHolder,
                                       int headerPosition,
                                       int footerPosition,
                                       Object data) {
        KwaiViewHolder holder = (KwaiViewHolder) rawHolder;
        Boolean showLoading = (Boolean) data;
        super.onBindFooterViewHolder(rawHolder, headerPosition, footerPosition, data);
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        // True shows the spinner with the accent colour. False sets it to GONE, so it takes no
        // space in the footer.
        if (showLoading) {
            footerViewHolder.loadingProgress.setColor(R.color.colorAccent);
            footerViewHolder.loadingProgress.setVisibility(View.VISIBLE);
        } else {
            footerViewHolder.loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click first, so the event is recorded even when offline. It then shows the network
     * error toast and stops, or asks the host activity for external storage write and read
     * permissions through a DownloadPermissionCallback. The presenter's context must be a
     * BaseActivity or the cast fails.
     */
    private void onDownloadClick(final ProfileFeedAdapter.FeedItemViewHolder holder, final Feed feed, View v) {
        int layoutPosition = holder.getAdapterPosition();
        // Adapter position minus the header count gives the index into the inner data list. With
        // one header, adapter position 3 maps to data index 2. The other handlers compute their
        // index the same way.
        int dataPos = layoutPosition - getHeaderDataList().size();
        ProfileFeedClickPresenter presenter = clickPresenter;

        ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent();
        // Action 2 is logged with the photo's type as the element value, so image and video
        // downloads can be told apart in the event.
        clickEventLogger.urlPackagePage(30210).elementPackageAction(2)
                .elementPackageValue(feed.getPhoto().type)
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .contentPackage(FeedEventReporter.buildContentPackage(feed)).log();

        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        BaseActivity activity = (BaseActivity) presenter.getContext();
        activity.requestPermission(new DownloadPermissionCallback(presenter, feed, activity),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Follows the same flow as download: log, check the network, request storage permissions. Here
     * the click event is built from raw proto objects and sent straight to LogManager, and the
     * share count TextView is passed to the SharePermissionCallback together with presenter, feed
     * and activity.
     */
    private void onShareClick(final ProfileFeedAdapter.FeedItemViewHolder holder, final Feed feed, View v) {
        int layoutPosition = holder.getAdapterPosition();
        int dataPos = layoutPosition - getHeaderDataList().size();
        ProfileFeedClickPresenter presenter = clickPresenter;
        TextView shareCountText = holder.shareCount;

        // the share click event is assembled by hand and sent through the log manager
        EventProto.UrlPackage urlPackage = new EventProto.UrlPackage();
        urlPackage.page = 30210;
        urlPackage.subPages = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9998);
        urlPackage.params = FeedEventReporter.buildUrlParams(feed);
        EventProto.ElementPackage elementPackage = new EventProto.ElementPackage();
        elementPackage.action = 33;
        ContentProto.PhotoPackage photoPackage = new ContentProto.PhotoPackage();
        photoPackage.identity = StringUtils.emptyIfNull(feed.getPhoto().photoId);
        ContentProto.ContentPackage contentPackage = new ContentProto.ContentPackage();
        contentPackage.photoPackage = photoPackage;
        EventProto.ClickEvent clickEvent = new EventProto.ClickEvent();
        clickEvent.type = 1;
        clickEvent.urlPackage = urlPackage;
        clickEvent.elementPackage = elementPackage;
        clickEvent.contentPackage = contentPackage;
        // The refer fields are copied from the LogManager singleton's current secondary values at
        // the moment of the click.
        clickEvent.referUrlPackage = LogManager.getInstance().secondaryLogType;
        clickEvent.referElementPackage = LogManager.getInstance().secondaryLogDetail;
        // Builds a JSON object string of fixed playback fields. The %s conversions render the
        // arguments as "0" and "false", for example {"duration":"0",...,"cached_duration":"0"}.
        clickEvent.extraMessage = String.format("{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
                0L, 0L, Boolean.FALSE, Boolean.FALSE, 0);
        LogManager.getInstance().logClickEvent(clickEvent);

        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        BaseActivity activity = (BaseActivity) presenter.getContext();
        activity.requestPermission(new SharePermissionCallback(presenter, feed, activity, shareCountText),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Opens the detail page with source "comment" before logging action 318. Download and like log
     * before acting instead.
     */
    private void onCommentClick(ProfileFeedAdapter.FeedItemViewHolder holder, final Feed feed, View v) {
        int layoutPosition = holder.getAdapterPosition();
        int dataPos = layoutPosition - getHeaderDataList().size();
        clickPresenter.openDetail(feed, dataPos, "comment");

        ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent();
        clickEventLogger.urlPackagePage(30210).elementPackageAction(318)
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .contentPackage(FeedEventReporter.buildContentPackage(feed)).log();
    }

    /**
     * Logs 307 when the entry is currently liked and 306 when it is not, before any network check.
     * When online, it calls postLike and then toggles the entry locally: flag, count, icon, colour
     * and a profile-wide +1 or -1 event published on the event bus.
     */
    private void onLikeClick(ProfileFeedAdapter.FeedItemViewHolder holder, final Feed feed, View v) {
        int layoutPosition = holder.getAdapterPosition();
        int dataPos = layoutPosition - getHeaderDataList().size();
        ProfileFeedClickPresenter presenter = clickPresenter;
        ImageView likeIcon = holder.likeIcon;
        TextView likeCountText = holder.likeCount;

        ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent();
        clickEventLogger.urlPackagePage(30210).elementPackageAction(feed.getPhoto().isLiked ? 307 : 306)
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .contentPackage(FeedEventReporter.buildContentPackage(feed)).log();

        if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
            KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        // The pre-toggle value of isLiked is passed, so the service receives the state being left.
        // The flip happens on the next line.
        presenter.mFeedService.postLike(feed.getPhoto().photoId, feed.getPhoto().isLiked);
        feed.getPhoto().isLiked = !feed.getPhoto().isLiked;
        // On like, the count is incremented and made visible, because bindCounts hides it at zero.
        // The return keeps the unlike steps below from running.
        if (feed.getPhoto().isLiked) {
            feed.getCount().likeCount = feed.getCount().likeCount + 1;
            likeCountText.setText(CountFormatter.format(feed.getCount().likeCount));
            likeCountText.setVisibility(View.VISIBLE);
            likeIcon.setImageResource(R.drawable.ic_article_like);
            likeCountText.setTextColor(presenter.getContext().getResources().getColor(R.color.common_red_color));
            EventPublish.publish("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", 1);
            return;
        }
        // On unlike, the stored count is clamped at 0. A stored 0 gives newCount -1 and stores 0.
        // The view is hidden only when newCount is exactly 0, so in that -1 case "0" is set and
        // the view keeps its current visibility.
        int newCount = feed.getCount().likeCount - 1;
        feed.getCount().likeCount = newCount >= 0 ? newCount : 0;
        likeCountText.setText(CountFormatter.format(feed.getCount().likeCount));
        if (newCount == 0) {
            likeCountText.setVisibility(View.GONE);
        }
        likeIcon.setImageResource(R.drawable.ic_article_unlike);
        likeCountText.setTextColor(presenter.getContext().getResources().getColor(R.color.feed_operation_tab_text_color));
        EventPublish.publish("EVENT_PROFILE_REFRESH_USER_LIKE_INFO", -1);
    }

    /**
     * The more button passes both the adapter position and the data index to the presenter's menu,
     * unlike the other handlers, which pass only the data index.
     */
    private void onItemClick(ProfileFeedAdapter.FeedItemViewHolder holder, Feed feed, View v) {
        int layoutPos = holder.getAdapterPosition();
        int dataPos = layoutPos - getHeaderDataList().size();
        clickPresenter.showMoreMenu(feed, layoutPos, dataPos);
    }

    /**
     * Logs action 512 and then opens the detail page with source "title".
     */
    private void onTitleClick(FeedItemViewHolder holder, Feed feed, View v) {
        int position = holder.getAdapterPosition();
        int dataPosition = position - getHeaderDataList().size();
        ProfileFeedClickPresenter presenter = clickPresenter;

        ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent();
        clickEventLogger.urlPackagePage(30210).elementPackageAction(512)
                .contentPackage(FeedEventReporter.buildContentPackage(feed))
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed)).log();

        presenter.openDetail(feed, dataPosition, "title");
    }

    /**
     * Opens the detail page with source "hot_comment", then logs the click with the string action
     * form instead of a numeric action.
     */
    private void onHotCommentClick(FeedItemViewHolder holder, final Feed feed, View v) {
        int layoutPosition = holder.getAdapterPosition();
        int dataPos = layoutPosition - getHeaderDataList().size();

        clickPresenter.openDetail(feed, dataPos, "hot_comment");

        ClickEventLogger clickEventLogger = (ClickEventLogger) KwaiEvent.getIns().legacy()
                .clickEvent();
        clickEventLogger.urlPackagePage(30210)
                .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                .contentPackage(FeedEventReporter.buildContentPackage(feed))
                .elementPackageAction2("HOT_COMMENT").log();
    }

    /**
     * Bound only on image rows, through the cover listener at the end of the image branch. It
     * opens the detail page with source "image" and logs nothing here.
     */
    private void onImageClick(FeedItemViewHolder holder, Feed feed, View v) {
        int layoutPos = holder.getAdapterPosition();
        int dataPos = layoutPos - getHeaderDataList().size();
        clickPresenter.openDetail(feed, dataPos, "image");
    }

    /**
     * Listeners are replaced on every bind. The lambdas capture this bind's holder and feed, so a
     * recycled row never acts on the entry it showed before. Positions are read inside the
     * handlers at click time, so they reflect any inserts or removals made after binding.
     */
    private void bindClickListeners(final ProfileFeedAdapter.FeedItemViewHolder holder,
                                    final Feed feed) {
        holder.downloadButton.setOnClickListener(v -> onDownloadClick(holder, feed, v));
        holder.shareButton.setOnClickListener(v -> onShareClick(holder, feed, v));
        holder.commentButton.setOnClickListener(v -> onCommentClick(holder, feed, v));
        holder.likeButton.setOnClickListener(v -> onLikeClick(holder, feed, v));
        holder.moreButton.setOnClickListener(v -> onItemClick(holder, feed, v));
        holder.titleText.setOnClickListener(v -> onTitleClick(holder, feed, v));
        holder.greatCommentLayout.setOnClickListener(v -> onHotCommentClick(holder, feed, v));
    }

    /**
     * Branches on the origin view type. Both branches bind author, title, top comment, counts and
     * click listeners the same way, but they size and load their media differently.
     */
    @Override
    public void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder rawHolder, int headerPosition,
                                              int innerPosition, Object data) {
        final KwaiViewHolder holder = (KwaiViewHolder) rawHolder;
        final Feed feed = (Feed) data;

        if (KwaiViewType.getOriginViewType(holder.getKwaiItemViewType()) == 1002) {
            final VideoItemViewHolder itemHolder = (VideoItemViewHolder) holder;
            bindUserInfo(feed, itemHolder);
            bindTitle(feed, itemHolder);

            itemHolder.videoView.setEnableScaleTextureArea(true);

            // compute video height
            double scaleRatio = screenWidth / (feed.getPhoto().width * 1.0f);
            LinearLayout.LayoutParams ps =
                    (LinearLayout.LayoutParams) itemHolder.videoView.getLayoutParams();
            // Scales the photo to full screen width. A 1080px screen and a 720x1280 video give
            // scaleRatio 1.5 and a view height of 1920.
            ps.height = (int) (scaleRatio * feed.getPhoto().height);
            itemHolder.videoView.setLayoutParams(ps);

            // The cover loader receives the inverse, height over width. For 720x1280 that is about
            // 1.78.
            float aspectRatio = getAspectRatio(feed);
            // One metrics record, keyed by the layout position at bind time, is shared by the
            // request listener and the real-show listener so both report into the same object.
            ImageLoadMetrics imageLoadMetrics =
                    new ImageLoadMetrics(itemHolder.getLayoutPosition());
            itemHolder.videoView.loadCoverImg(ImageUrls.getUri(feed.getPhoto().thumbnail).toString(),
                    1f / aspectRatio,
                    new ImageMetricsListener(imageLoadMetrics),
                    new RealShowControllerListener(feed, imageLoadMetrics, sourceType));
            // The same thumbnail URI serves as both the cover and the background image.
            itemHolder.videoView.loadBackgroundImg(
                    ImageUrls.getUri(feed.getPhoto().thumbnail).toString());

            itemHolder.videoView
                    .changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
            // Every bind resets the player view to the ready-to-play state, whatever state the
            // recycled view was left in.
            itemHolder.videoView.setState(State.READY_TO_PLAY);

            bindGreatComment(feed, itemHolder);
            bindCounts(feed, itemHolder);
            bindClickListeners(itemHolder, feed);

            // A new gesture listener is set on each bind, capturing this bind's feed and holder.
            itemHolder.videoView.setGestureHappenedListener(
                    new SimpleGestureHappenedAdapter() {
                        @Override
                        public void onPlayClick() {
                            // The player view is fetched again from the laid-out row via the
                            // layout manager at the current adapter position, not taken from the
                            // holder. If the row is not laid out, findViewByPosition returns null
                            // and the click does nothing.
                            ProfileFeedClickPresenter presenter = clickPresenter;
                            int adapterPosition = itemHolder.getAdapterPosition();
                            View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                    .findViewByPosition(adapterPosition);
                            if (itemView != null) {
                                KwaiPlayerView playerView =
                                        (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
                                // another video is playing: stop it first
                                if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                                    PlayerManager.getInstance().releasePlayer();
                                }
                                // A paused shared player is resumed on this row's surface and
                                // logged as a resume with action 324. Otherwise this feed is
                                // started on it and logged as a play with action 805.
                                if (PlayerManager.getInstance().paused) {
                                    ClickEventLogger clickEventLogger =
                                            (ClickEventLogger) KwaiEvent.getIns().legacy()
                                                    .clickEvent();
                                    clickEventLogger.elementPackageName("single_feed_photo_resume")
                                            .elementPackageType(1)
                                            .elementPackageAction(324)
                                            .urlPackagePage(30210)
                                            .urlPackageSubPages(String.format(Locale.ENGLISH,
                                                    "ks://hot//single_feed/%d", -9998))
                                            .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                                            .contentPackage(FeedEventReporter.buildContentPackage(feed))
                                            .log();
                                    PlayerManager.getInstance().playCurrentWithSurface(playerView, true);
                                } else {
                                    ClickEventLogger clickEventLogger =
                                            (ClickEventLogger) KwaiEvent.getIns().legacy()
                                                    .clickEvent();
                                    clickEventLogger.elementPackageName("single_feed_photo_play")
                                            .elementPackageType(1)
                                            .elementPackageAction(805)
                                            .urlPackagePage(30210)
                                            .urlPackageSubPages(String.format(Locale.ENGLISH,
                                                    "ks://hot//single_feed/%d", -9998))
                                            .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                                            .contentPackage(FeedEventReporter.buildContentPackage(feed))
                                            .log();
                                    PlayerManager.getInstance().play(feed, playerView);
                                }
                                // The singleton's listener is overwritten with the presenter's
                                // adapter after either path, replacing whatever listener was set
                                // for an earlier row.
                                PlayerManager.getInstance().playerListener = presenter.mPlayerEventAdapter;
                            }
                        }

                        // Pause goes through the presenter's static helper with only the feed. No
                        // view lookup is needed.
                        @Override
                        public void onPauseClick() {
                            ProfileFeedClickPresenter.pausePhoto(feed);
                        }

                        // Retry restarts this feed on the visible row's player view. It neither
                        // logs nor reassigns the player listener.
                        @Override
                        public void onRetryClick() {
                            ProfileFeedClickPresenter presenter = clickPresenter;
                            int adapterPosition = itemHolder.getAdapterPosition();
                            View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                    .findViewByPosition(adapterPosition);
                            if (itemView != null) {
                                KwaiPlayerView playerView =
                                        (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
                                PlayerManager.getInstance().play(feed, playerView);
                            }
                        }

                        // Replay first asks the singleton to restart its current media on this
                        // surface. Only when rePlayCurrent returns false is the feed played
                        // afresh. Both cases log action 805, the same as play, and are told apart
                        // by the element name.
                        @Override
                        public void onReplayClick() {
                            ProfileFeedClickPresenter presenter = clickPresenter;
                            int adapterPosition = itemHolder.getAdapterPosition();
                            View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                    .findViewByPosition(adapterPosition);
                            if (itemView != null) {
                                KwaiPlayerView playerView =
                                        (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
                                if (!PlayerManager.getInstance().rePlayCurrent(playerView, true)) {
                                    PlayerManager.getInstance().play(feed, playerView, true);
                                }
                                ClickEventLogger clickEventLogger =
                                        (ClickEventLogger) KwaiEvent.getIns().legacy()
                                                .clickEvent();
                                clickEventLogger.elementPackageName("single_feed_photo_replay")
                                        .elementPackageType(1)
                                        .elementPackageAction(805)
                                        .urlPackagePage(30210)
                                        .urlPackageSubPages(String.format(Locale.ENGLISH,
                                                "ks://hot//single_feed/%d", -9998))
                                        .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                                        .contentPackage(FeedEventReporter.buildContentPackage(feed))
                                        .log();
                                PlayerManager.getInstance().playerListener = presenter.mPlayerEventAdapter;
                            }
                        }

                        // A plain tap on the video area of a laid-out row switches its player view
                        // to the ready-to-pause state.
                        @Override
                        public void onJustClickClearScreen() {
                            ProfileFeedClickPresenter presenter = clickPresenter;
                            int adapterPosition = itemHolder.getAdapterPosition();
                            View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                    .findViewByPosition(adapterPosition);
                            if (itemView != null) {
                                ((KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view))
                                        .setState(State.READY_TO_PAUSE);
                            }
                        }

                        // Clicks rejected by ClickThrottle return before anything runs, logging
                        // included. Only strictly wider-than-tall videos go to the full-screen
                        // player: 1920x1080 does, while 1080x1080 opens the detail page with
                        // source "fullscreen".
                        @Override
                        public void onChangeModeClick(KwaiPlayerView.ScreenMode mode) {
                            if (ClickThrottle.isThrottled()) {
                                return;
                            }
                            int layoutPos = itemHolder.getAdapterPosition();
                            int dataPos = layoutPos - getHeaderDataList().size();
                            ProfileFeedClickPresenter presenter = clickPresenter;
                            Feed.Photo photo = feed.getPhoto();
                            // landscape videos open the full screen player, others the detail page
                            if (photo.width > photo.height) {
                                if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
                                    KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
                                } else {
                                    // Before handing off to the full-screen activity, a player
                                    // holding a different photo is released, while one holding
                                    // this photo is paused with false.
                                    if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                                        PlayerManager.getInstance().releasePlayer();
                                    } else {
                                        PlayerManager.getInstance().pause(false);
                                    }
                                    VideoPlayerActivity.startFromFragment(presenter.getAttachFragment(), presenter.mTabId,
                                            feed, dataPos, "fullscreen");
                                }
                            } else {
                                presenter.openDetail(feed, dataPos, "fullscreen");
                            }

                            // The full-screen click is logged for every non-throttled tap,
                            // including the offline case that only shows a toast.
                            ClickEventLogger clickEventLogger =
                                    (ClickEventLogger) KwaiEvent.getIns().legacy()
                                            .clickEvent();
                            clickEventLogger.elementPackageName("single_feed_photo_full_screen")
                                    .elementPackageType(1)
                                    .elementPackageAction2("CLICK_FULL_SCREEN")
                                    .urlPackagePage(30210)
                                    .urlPackageSubPages(String.format(Locale.ENGLISH,
                                            "ks://hot//single_feed/%d", -9998))
                                    .urlPackageParams(FeedEventReporter.buildUrlParams(feed))
                                    .contentPackage(FeedEventReporter.buildContentPackage(feed))
                                    .log();
                        }

                    });
        } else {
            // The image branch: sizes the cover like the video branch and decodes the thumbnail at
            // display size.
            final ProfileFeedAdapter.FeedItemViewHolder itemHolder = (ProfileFeedAdapter.FeedItemViewHolder) holder;
            bindUserInfo(feed, itemHolder);
            bindTitle(feed, itemHolder);

            // The same width-based ratio as the video branch. A 1080px screen and a 2160x3840
            // photo give ratio 0.5, so both the view height and the decode size become 1080x1920.
            double ratio = screenWidth / (feed.getPhoto().width * 1.0f);

            LinearLayout.LayoutParams ps =
                    (LinearLayout.LayoutParams) itemHolder.coverImage.getLayoutParams();
            ps.height = (int) (ratio * feed.getPhoto().height);
            int pixWidth = (int) (ratio * feed.getPhoto().width);
            int pixHeight = (int) (ratio * feed.getPhoto().height);
            itemHolder.coverImage.setLayoutParams(ps);

            float aspectRatio = getAspectRatio(feed);
            // Receives height over width, the same value the video cover loader gets.
            itemHolder.coverImage.setAspectRatio(1 / aspectRatio);
            ImageLoadMetrics imageLoadMetrics =
                    new ImageLoadMetrics(itemHolder.getLayoutPosition());

            // load image
            {
                // FIT_XY stretches the image into a box already sized to the photo's proportions.
                // Animations are off, retries are on, priority is high, and the metrics and
                // real-show listeners share the record created above.
                KwaiImg.with(itemHolder.coverImage)
                        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                        .setCacheType(IConfig.CacheType.FULL_CACHE)
                        .setResizeOptions(new ResizeOptions(pixWidth, pixHeight))
                        .setLocalThumbnailPreviewsEnabled(true)
                        .setPriority(Priority.HIGH)
                        .setAutoPlayAnimations(false)
                        .setRetryEnable(true)
                        .setRequestListener(new ImageMetricsListener(imageLoadMetrics))
                        .setControllerListener(
                                new RealShowListener(feed, imageLoadMetrics, sourceType))
                        .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
                        .into(itemHolder.coverImage);
            }

            bindGreatComment(feed, itemHolder);
            bindCounts(feed, itemHolder);
            bindClickListeners(itemHolder, feed);

            // Only image rows get a cover click listener; video rows react through the player
            // gesture listener instead.
            itemHolder.coverImage.setOnClickListener(v -> onImageClick(itemHolder, feed, v));

        }
    }

    /**
     * Footer holder that only holds the loading spinner found in the footer layout.
     */
    public static final class FooterViewHolder extends KwaiViewHolder {
        protected KwaiProgressBar loadingProgress;

        public FooterViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            loadingProgress = (KwaiProgressBar) this.findViewById(R.id.feed_loading_progressbar);
        }
    }

    /**
     * Looks up every view once, at holder creation. The video holder reuses all these fields with
     * its own layout, so that layout must provide every id the shared bind methods touch.
     */
    public static class FeedItemViewHolder extends KwaiViewHolder {
        protected KwaiImageView avatar;
        protected TextView nameText;
        protected TextView titleText;
        protected KwaiImageView coverImage;
        protected LinearLayout downloadButton;
        protected ImageView downloadIcon;
        protected LinearLayout shareButton;
        protected ImageView shareIcon;
        protected TextView shareCount;
        protected LinearLayout commentButton;
        protected TextView commentCount;
        protected LinearLayout likeButton;
        protected ImageView likeIcon;
        protected TextView likeCount;
        protected ImageView moreButton;
        protected View greatCommentLayout;
        protected KwaiImageView greatCommentAvatars;
        protected TextView greatCommentName;
        protected TextView greatCommentContent;

        public FeedItemViewHolder(final ViewGroup parent, final int layoutId) {
            super(parent, layoutId);
            avatar = (KwaiImageView) this.findViewById(R.id.feed_item_avatar);
            moreButton = (ImageView) this.findViewById(R.id.feed_item_more);
            // Tinting is applied once per holder at creation, not on each bind.
            DrawableTint.tintImage(moreButton, R.color.selector_gray_color_button);
            nameText = (TextView) this.findViewById(R.id.feed_item_name);
            titleText = (TextView) this.findViewById(R.id.feed_item_title);
            coverImage = (KwaiImageView) this.findViewById(R.id.feed_item_img);
            downloadButton = (LinearLayout) this.findViewById(R.id.feed_item_download_btn);
            // Image views that are direct children of the button are tinted here. The icon found
            // next is tinted again explicitly with the same colour.
            tintImageViews(downloadButton);
            downloadIcon = (ImageView) this.findViewById(R.id.feed_item_download_iv);
            DrawableTint.tintImage(downloadIcon, R.color.selector_gray_color_button);
            shareButton = (LinearLayout) this.findViewById(R.id.feed_item_share_btn);
            tintImageViews(shareButton);
            shareIcon = (ImageView) this.findViewById(R.id.feed_item_share_iv);
            DrawableTint.tintImage(shareIcon, R.color.selector_gray_color_button);
            shareCount = (TextView) this.findViewById(R.id.feed_item_share_num);
            commentButton = (LinearLayout) this.findViewById(R.id.feed_item_comment_btn);
            tintImageViews(commentButton);
            commentCount = (TextView) this.findViewById(R.id.feed_item_comment_num);
            likeButton = (LinearLayout) this.findViewById(R.id.feed_item_like_btn);
            likeIcon = (ImageView) this.findViewById(R.id.feed_item_like_iv);
            likeCount = (TextView) this.findViewById(R.id.feed_item_like_num);
            greatCommentLayout = this.findViewById(R.id.great_comment_layout);
            greatCommentAvatars = (KwaiImageView) this.findViewById(R.id.great_comment_avatars_iv);
            greatCommentName = (TextView) this.findViewById(R.id.great_comment_name_tv);
            greatCommentContent = (TextView) this.findViewById(R.id.great_comment_content_tv);
        }

        /**
         * Walks only the direct children and tints the ImageViews among them. Image views nested
         * deeper inside a child layout are not reached.
         */
        private static void tintImageViews(ViewGroup parent) {
            for (int i = 0; i < parent.getChildCount(); ++i) {
                View view = parent.getChildAt(i);
                if (view instanceof ImageView) {
                    DrawableTint.tintImage((ImageView) view, R.color.selector_gray_color_button);
                }
            }
        }
    }

    /**
     * Adds the player view to the shared fields. The gesture handlers in
     * onBindInnerItemItemViewHolder look the player up again by the same id from the laid-out row
     * rather than reading this field.
     */
    public static final class VideoItemViewHolder extends ProfileFeedAdapter.FeedItemViewHolder {
        protected KwaiPlayerView videoView;

        public VideoItemViewHolder(final ViewGroup parent, final int layoutId) {
            super(parent, layoutId);
            videoView = (KwaiPlayerView) this.findViewById(R.id.feed_item_video_view);
        }
    }
}
