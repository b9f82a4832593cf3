/*
 * Drives a RecyclerView that shows a user's profile header, a list of feed posts and a loading
 * footer, using KwaiRecyclerAdapter's split into header, inner-item and footer rows. Each post's
 * photo type picks one of three row layouts: plain image, GIF or video. getInnerItemViewType
 * encodes that choice and onCreateInnerItemViewHolder decodes it back. Binding fills the shared
 * post parts (author, title, hot comment, counters) through static helpers and sizes the media to
 * the screen width read in the constructor. It then attaches click handlers that log events and
 * pass the work to the GuestRecyclerClickPresenter; video rows also route play, pause, retry,
 * replay and full-screen gestures through the PlayerManager singleton.
 */
package xyz.fenverio.lolita.business.guest.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.kuaishou.proto.log.content.message.nano.ContentProto.ContentPackage;
import com.kuaishou.proto.log.content.message.nano.ContentProto.PhotoPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.ClickEvent;
import com.kuaishou.proto.log.event.message.nano.EventProto.ElementPackage;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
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
import xyz.fenverio.lolita.business.guest.event.GuestEventLogger;
import xyz.fenverio.lolita.business.guest.event.RealShowListener;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerClickPresenter;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerClickPresenter$1;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerClickPresenter$2;
import xyz.fenverio.lolita.business.guest.presenter.GuestRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.AbstractRealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.color.ClickThrottle;
import xyz.fenverio.lolita.framework.color.DrawableTint;

/**
 * Each bind casts its data straight to the expected type: inner items to Feed, header data to
 * ProfileBean.ProfileInfo and footer data to Boolean. Any other object in those lists throws
 * ClassCastException when its row is bound.
 */
public final class GuestFeedAdapter extends KwaiRecyclerAdapter {

    /**
     * Width of the default display in pixels, read once in the constructor and never reassigned.
     * Every media row scales to it. It stays 0 when no WindowManager is returned, and then every
     * computed cover height is 0, because 0 times any ratio is 0.
     */
    private int screenWidth = 0;

    /**
     * Taken from the presenter at construction. Every click handler uses it for context, resources
     * and the actions themselves, and the header bind uses it for resources.
     */
    GuestRecyclerClickPresenter clickPresenter;

    /**
     * Requires view.mClickPresenter to be set already, because its context is read right away to
     * measure the screen. The width is captured only here, so a later rotation or window resize
     * does not change how rows bound afterwards are sized.
     */
    public GuestFeedAdapter(GuestRecyclerPresenter view) {
        super();
        this.clickPresenter = view.mClickPresenter;
        WindowManager wm = (WindowManager) clickPresenter.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            // getMetrics fills outMetrics in place, and only widthPixels is kept from it.
            wm.getDefaultDisplay().getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        }
    }

    //1. adapter关于数据side
    @Override
    public final int getInnerItemViewType(int i) {
        // Assumes every inner item is a Feed with a non-null photo. The photo's int type is
        // compared with enum ordinals, so reordering Feed.Photo.Type changes which posts are
        // treated as GIF or video.
        Feed feed = (Feed) getInnerItemDataList().get(i);
        if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
            // 1001 and 1002 are the original types that onCreateInnerItemViewHolder and
            // onBindInnerItemItemViewHolder recover with getOriginViewType. All three methods must
            // use the same two values, or a row gets the wrong holder and the cast in the bind
            // fails.
            return KwaiViewType.makeKwaiViewType(1001, 8192);
        } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
            return KwaiViewType.makeKwaiViewType(1002, 8192);
        } else {
            // Any other photo type falls through to the base adapter's type, and
            // onCreateInnerItemViewHolder builds the plain image holder for it.
            return super.getInnerItemViewType(i);
        }
    }


    // 3. 处理点击相关
    private void onFollowClick(final int position, ProfileBean.ProfileInfo user, View view) {
        // Both header actions forward to the presenter using the adapter position captured when
        // the header was bound, not a position read at tap time.
        this.clickPresenter.toggleFollow(view, position, user);
    }

    private void onMessageClick(final int position, ProfileBean.ProfileInfo user, View view) {
        // Message taps reach this method only through the ClickThrottle listener set in
        // onBindHeaderViewHolder.
        this.clickPresenter.openChat(view, position, user);
    }

    /**
     * A play-button tap and a cover tap on a GIF row both toggle the cover's animation through the
     * same static presenter helper. The only difference is the view handed over: here it is the
     * tapped play control itself.
     */
    private void onGifPlayClick(final GifViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // The animatable comes from the cover's current image controller, so the toggle acts on
        // whatever image that controller has loaded.
        GuestRecyclerClickPresenter.toggleLoadingAnimation(view, holder.coverView.getController().getAnimatable());
    }

    /**
     * A cover tap also passes the row's play control, so the helper gets the same view as for a
     * direct play tap.
     */
    private void onGifImageClick(final GifViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        GuestRecyclerClickPresenter.toggleLoadingAnimation(holder.playControl,
                holder.coverView.getController().getAnimatable());
    }

    /**
     * Handles a tap on the download button of any post row.
     */
    private void onDownloadClick(final FeedViewHolder holder, final Feed feed, final View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4)
                .elementPackageAction(2).elementPackageValue(feed.getPhoto().type)
                .urlPackageParams(GuestEventLogger.buildUrlParams(feed)))
                .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
        // The click is logged before the network check, so a tap while offline is still counted;
        // an offline tap then stops at an error toast.
        if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
            KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        // The cast requires the presenter's context to be a BaseActivity; any other Context throws
        // ClassCastException. The download runs in the GuestRecyclerClickPresenter$2 callback,
        // which is passed to requestPermission along with both storage permissions.
        BaseActivity context = (BaseActivity) clickPresenter.getContext();
        context.requestPermission(new GuestRecyclerClickPresenter$2(clickPresenter, feed, context),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * The other handlers use the KwaiEvent builder. This one fills a protobuf ClickEvent field by
     * field and sends it through LogManager, which lets it attach refer packages and an extra
     * message.
     */
    private void onShareClick(final FeedViewHolder holder, final Feed feed, final View view) {
        final int position = holder.getAdapterPosition();
        final int headerCount = getHeaderDataList().size();
        // The share count view is read from the holder and passed to the permission callback below
        // along with the feed and activity.
        TextView shareNumView = holder.shareNumView;
        UrlPackage urlPackage = new UrlPackage();
        urlPackage.page = 4;
        urlPackage.url = String.format(Locale.ENGLISH, "ks://hot//single_feed/%d", -9999);
        urlPackage.params = GuestEventLogger.buildUrlParams(feed);
        ElementPackage elementPackage = new ElementPackage();
        elementPackage.action = 33;
        PhotoPackage photoPackage = new PhotoPackage();
        // The photo id passes through emptyIfNull before it becomes the photo package identity.
        photoPackage.identity = StringUtils.emptyIfNull(feed.getPhoto().photoId);
        ContentPackage contentPackage = new ContentPackage();
        contentPackage.photoPackage = photoPackage;
        ClickEvent clickEvent = new ClickEvent();
        // The event carries the URL package, element package and content package built above, each
        // set explicitly.
        clickEvent.type = 1;
        clickEvent.urlPackage = urlPackage;
        clickEvent.elementPackage = elementPackage;
        clickEvent.contentPackage = contentPackage;
        // The refer fields copy whatever primaryLogType and primaryLogDetail LogManager holds at
        // the moment of the tap.
        clickEvent.referUrlPackage = LogManager.getInstance().primaryLogType;
        clickEvent.referElementPackage = LogManager.getInstance().primaryLogDetail;
        // With these constant arguments the message always reads
        // {"duration":"0","played_duration":"0","is_stalled":"false","is_cached":"false","cached_duration":"0"},
        // because %s prints a long 0 as 0 and a boolean as false.
        clickEvent.extraMessage = String.format("{\"duration\":\"%s\",\"played_duration\":\"%s\",\"is_stalled\":\"%s\",\"is_cached\":\"%s\",\"cached_duration\":\"%s\"}",
                0L, 0L, false, false, 0);
        LogManager.getInstance().logClickEvent(clickEvent);
        // As with download, the event is logged first and the network is checked second. The share
        // work runs in the GuestRecyclerClickPresenter$1 permission callback, which also receives
        // the share count view.
        if (!NetworkUtil.isNetworkConnected(clickPresenter.getContext())) {
            KwaiToast.error(clickPresenter.getContext(), R.string.toast_net_error).show();
            return;
        }
        BaseActivity context = (BaseActivity) clickPresenter.getContext();
        context.requestPermission(new GuestRecyclerClickPresenter$1(clickPresenter, feed, context, shareNumView),
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    /**
     * Handles a tap on the comment button.
     */
    private void onCommentClick(final FeedViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // Opens the detail page with source "comment" before logging, the reverse of the order
        // used by the title handler.
        clickPresenter.openDetail(feed, position, "comment");
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(318)
                .urlPackageParams(GuestEventLogger.buildUrlParams(feed))
                .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
    }

    /**
     * Handles a tap on the like button.
     */
    private void onLikeClick(final FeedViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // Hands the row's like icon and like count view to the presenter together with the feed.
        // The icon and count are not changed here.
        clickPresenter.handleLikeClick(holder.likeIcon, holder.likeNumView, feed);
    }

    private void onMoreClick(final FeedViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // The more button only asks the presenter for its dialog; no click event is logged here.
        clickPresenter.showMoreDialog(feed);
    }

    private void onCoverClick(final FeedViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // Cover taps open the detail page with source "image" and log nothing here. GIF rows
        // replace this listener with their own.
        clickPresenter.openDetail(feed, position, "image");
    }

    private void onTitleClick(final FeedViewHolder holder, final Feed feed, View view) {
        final int position = holder.getAdapterPosition();
        final int headerCount = getHeaderDataList().size();
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4).elementPackageAction(512)
                .contentPackage(GuestEventLogger.buildContentPackage(feed))
                .urlPackageParams(GuestEventLogger.buildUrlParams(feed))).log();
        // The click is logged first, then the detail page opens with source "title".
        clickPresenter.openDetail(feed, position, "title");
    }

    private void onHotCommentClick(final FeedViewHolder holder, final Feed feed, View view) {
        int position = holder.getAdapterPosition();
        int headerCount = getHeaderDataList().size();
        // Opens the detail page with source "hot_comment". The log that follows names its action
        // with elementPackageAction2 and a string, not with a numeric action.
        clickPresenter.openDetail(feed, position, "hot_comment");
        ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent().urlPackagePage(4)
                .urlPackageParams(GuestEventLogger.buildUrlParams(feed))
                .contentPackage(GuestEventLogger.buildContentPackage(feed)).elementPackageAction2("HOT_COMMENT")).log();
    }

    /**
     * Width over height as a float; for example, a 540x720 photo gives 0.75. Float division does
     * not throw, so a zero height gives Infinity, and the later 1 / aspectRatio becomes 0.
     */
    private static float getAspectRatio(Feed feed) {
        return ((float) feed.getPhoto().width) / feed.getPhoto().height;
    }

    /**
     * Every view in the operation bar is set in both branches, because a recycled holder keeps
     * whatever state the previous post left on it.
     */
    private static void bindOperations(Feed feed, FeedViewHolder holder) {
        // Download and share are enabled or disabled together, buttons and icons alike.
        if (feed.isDownloadForbidden()) {
            holder.downloadButton.setEnabled(false);
            holder.downloadIcon.setEnabled(false);
            holder.shareButton.setEnabled(false);
            holder.shareIcon.setEnabled(false);
        } else {
            holder.downloadButton.setEnabled(true);
            holder.downloadIcon.setEnabled(true);
            holder.shareButton.setEnabled(true);
            holder.shareIcon.setEnabled(true);
        }
        int sharedNum = feed.getCount().forwardCount;
        // A count of 0 hides its label instead of showing "0", and a nonzero count is passed
        // through CountFormatter. The same pattern repeats below for comments and likes.
        if (sharedNum == 0) {
            holder.shareNumView.setVisibility(View.GONE);
        } else {
            holder.shareNumView.setVisibility(View.VISIBLE);
            holder.shareNumView.setText(CountFormatter.format(sharedNum));
        }

        // The comment count follows the same hide-on-zero rule as the share count.
        int commentNum = feed.getCount().commentCount;
        if (commentNum == 0) {
            holder.commentNumView.setVisibility(View.GONE);
        } else {
            holder.commentNumView.setVisibility(View.VISIBLE);
            holder.commentNumView.setText(CountFormatter.format(commentNum));
        }

        // The like count also follows the hide-on-zero rule, and its colour is set below either
        // way.
        int likeNum = feed.getCount().likeCount;
        if (likeNum == 0) {
            holder.likeNumView.setVisibility(View.GONE);
        } else {
            holder.likeNumView.setVisibility(View.VISIBLE);
            holder.likeNumView.setText(CountFormatter.format(likeNum));
        }

        // A liked post gets the filled icon and red count text; any other post gets the plain icon
        // and the operation text colour. The colour is set even when the count label is hidden.
        if (feed.getPhoto().isLiked) {
            holder.likeIcon.setImageResource(R.drawable.ic_article_like);
            holder.likeNumView.setTextColor(holder.itemView.getContext().getResources()
                    .getColor(R.color.common_red_color));
        } else {
            holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
            holder.likeNumView.setTextColor(holder.itemView.getContext().getResources()
                    .getColor(R.color.feed_operation_tab_text_color));
        }
    }


    // 2.视图创建相关
    public static class FeedViewHolder extends KwaiViewHolder {
        protected KwaiImageView avatarView; // 头像
        protected TextView nameView; // 名字
        protected ImageView moreButton; // 更多入口
        protected TextView titleView; // title
        protected KwaiImageView coverView; // 正文

        protected LinearLayout downloadButton; // 下载入口
        protected ImageView downloadIcon; // 下载按钮
        protected LinearLayout shareButton; // 分享入口
        protected TextView shareNumView; // 分享数量
        protected ImageView shareIcon; // 分享按钮
        protected LinearLayout commentButton; // 评论入口
        protected TextView commentNumView; // 评论数量
        protected LinearLayout likeButton; // 赞入口
        protected ImageView likeIcon; // 赞按钮
        protected TextView likeNumView; // 赞数量

        /**
         * Container for the first comment of the post. bindHotComment hides it when there is no
         * such comment, and bindItemClicks attaches a tap handler to it.
         */
        protected View hotCommentLayout;
        protected KwaiImageView hotCommentAvatar; // 热评头像
        protected TextView hotCommentName; // 热评名字
        protected TextView hotCommentContent; // 热评内容

        /**
         * Looks up every shared post view by id. GIF and video holders call this constructor first
         * and then look up their own views, so all three row layouts are expected to contain these
         * ids. Of these views, only coverView is null-checked before use, in bindItemClicks.
         */
        public FeedViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            avatarView = (KwaiImageView) findViewById(R.id.feed_item_avatar);
            moreButton = (ImageView) findViewById(R.id.feed_item_more);
            // The tint is applied once per holder and then stays with the view across rebinds.
            DrawableTint.tintImage(moreButton, R.color.selector_gray_color_button);

            nameView = (TextView) findViewById(R.id.feed_item_name);
            titleView = (TextView) findViewById(R.id.feed_item_title);
            coverView = (KwaiImageView) findViewById(R.id.feed_item_img);

            downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
            // Each button container is tinted through its direct ImageView children. The download
            // and share icons are also tinted one by one right after.
            tintImageViews(downloadButton);
            downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
            DrawableTint.tintImage(downloadIcon, R.color.selector_gray_color_button);

            shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
            tintImageViews(shareButton);
            shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
            DrawableTint.tintImage(shareIcon, R.color.selector_gray_color_button);
            shareNumView = (TextView) findViewById(R.id.feed_item_share_num);

            commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
            tintImageViews(commentButton);
            commentNumView = (TextView) findViewById(R.id.feed_item_comment_num);

            // The like icon is not tinted; bindOperations sets its image resource on every bind
            // instead.
            likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
            likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
            likeNumView = (TextView) findViewById(R.id.feed_item_like_num);

            // The hot-comment views are looked up whether or not the post has a comment;
            // bindHotComment decides their visibility.
            hotCommentLayout = findViewById(R.id.great_comment_layout);
            hotCommentAvatar = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
            hotCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
            hotCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
        }

        /**
         * Only direct children are checked, so an ImageView nested inside another layout within
         * the container is not tinted.
         */
        private static void tintImageViews(ViewGroup layout) {
            int n = layout.getChildCount();
            for (int i = 0; i < n; ++i) {
                View v = layout.getChildAt(i);
                if (v instanceof ImageView) {
                    DrawableTint
                            .tintImage((ImageView) v, R.color.selector_gray_color_button);
                }
            }
        }
    }

    /**
     * Loads the author avatar from the small-image cache as a circle, with a placeholder until the
     * image arrives, then sets the name and the medium typeface. It runs on every rebind, so a
     * recycled row never keeps the previous post's author.
     */
    private static void bindUserInfo(Feed feed, FeedViewHolder holder) {
        Context context = holder.itemView.getContext();
        Resources res = context.getResources();
        // setRoundAsCircle on the next line turns the avatar into a circle.
        RoundingParams round = RoundingParams.fromCornersRadius(5.0f);
        round.setRoundAsCircle(true);
        KwaiImg.with(holder.avatarView)
                .setRoundParams(round)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setPlaceHolderImage(res.getDrawable(R.drawable.shape_avatar_place_holder))
                .load(ImageUrls.getUrl(feed.getUser().getHead()))
                .into(holder.avatarView);
        holder.nameView.setText(feed.getUser().getName());
        holder.nameView.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one hides the title view, so a recycled
     * row never keeps the previous post's title.
     */
    private static void bindTitle(Feed feed, FeedViewHolder holder) {
        final String title = feed.getPhoto().title;
        if (!TextUtils.isEmpty(title)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(title);
            holder.titleView.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first comment is shown. The layout is hidden when the list is null, empty, or
     * starts with a null entry.
     */
    private static void bindHotComment(Feed feed, FeedViewHolder holder) {
        final Context context = holder.itemView.getContext();
        final Resources res = context.getResources();

        final List<CommentsBean.Comment> comments = feed.getComments();
        if (comments == null || comments.isEmpty() || comments.get(0) == null) {
            holder.hotCommentLayout.setVisibility(View.GONE);
        } else {
            final CommentsBean.Comment comment = comments.get(0);
            holder.hotCommentLayout.setVisibility(View.VISIBLE);
            RoundingParams round = RoundingParams.fromCornersRadius(5f);
            round.setRoundAsCircle(true);
            // The commenter's avatar is loaded with the same circle, small cache and placeholder
            // settings as the author avatar.
            KwaiImg.with(holder.hotCommentAvatar).setRoundParams(round)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setPlaceHolderImage(res.getDrawable(R.drawable.shape_avatar_place_holder))
                    .load(ImageUrls.getUrl(comment.headUrls)).into(holder.hotCommentAvatar);

            holder.hotCommentName.setText(comment.authorName);

            // The content gets three leading spaces, and the icon span covers only the first one.
            // For example, "nice" becomes "   nice", drawn as the icon, two spaces of gap, then
            // the text. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted
            // at its edges.
            ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(), R.drawable.ic_great_comment_hot);
            SpannableString spannableString = new SpannableString("   " + comment.content);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.hotCommentContent.setText(spannableString);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
        // The encoded type from getInnerItemViewType is reduced back to its original value. Any
        // value other than 1001 or 1002 builds the plain image holder.
        int originViewType = KwaiViewType.getOriginViewType(viewType);
        if (originViewType == 1001) {
            return new GifViewHolder(parent, R.layout.guest_profile_item_gif_text_layout);
        } else if (originViewType == 1002) {
            return new VideoViewHolder(parent, R.layout.guest_profile_item_video_text_layout);
        } else {
            return new FeedViewHolder(parent, R.layout.guest_profile_item_image_text_layout);
        }
    }

    /**
     * gifRoot is the container whose height the bind sets. playControl is made visible by the
     * cover's real-show callback and also receives play taps.
     */
    public static final class GifViewHolder extends FeedViewHolder {
        protected FrameLayout gifRoot; // gif 图的根layout
        protected View playControl;

        public GifViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
            playControl = findViewById(R.id.feed_item_play_ctl);
        }
    }

    /**
     * Adds the KwaiPlayerView that the bind sizes, fills with the cover, background and duration,
     * and connects to player gestures.
     */
    public static final class VideoViewHolder extends FeedViewHolder {
        protected KwaiPlayerView videoView; // 视频播放的view

        public VideoViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            videoView = (KwaiPlayerView) findViewById(R.id.feed_item_video_view);
        }
    }

    /**
     * Holds the profile summary views. The fields are private, but the enclosing adapter can still
     * read them because Java allows that for nested classes.
     */
    public static final class HeaderViewHolder extends KwaiViewHolder {
        private KwaiImageView avatarView;
        private TextView postCountView;
        private TextView followingCountView;
        private TextView fansCountView;
        private TextView likeCountView;
        private TextView nameView;
        private TextView idView;
        private TextView descView;
        private TextView followButton;
        private TextView messageButton;
        private ImageView genderView;

        public HeaderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            avatarView = (KwaiImageView) findViewById(R.id.profile_avatar_iv);
            postCountView = (TextView) findViewById(R.id.profile_user_post_count_tv);
            followingCountView = (TextView) findViewById(R.id.profile_user_following_count_tv);
            fansCountView = (TextView) findViewById(R.id.profile_user_fan_count_tv);
            likeCountView = (TextView) findViewById(R.id.profile_user_like_count_tv);

            nameView = (TextView) findViewById(R.id.profile_user_name_tv);
            idView = (TextView) findViewById(R.id.profile_user_id_tv);
            descView = (TextView) findViewById(R.id.profile_user_desc_tv);

            followButton = (TextView) findViewById(R.id.profile_follow_btn);
            messageButton = (TextView) findViewById(R.id.profile_message_btn);
            genderView = (ImageView) findViewById(R.id.profile_user_gender);
        }
    }

    /**
     * Holds the loading progress bar that onBindFooterViewHolder shows or hides.
     */
    public static final class FooterViewHolder extends KwaiViewHolder {
        protected KwaiProgressBar progressBar;

        public FooterViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            progressBar = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
        }
    }

    @Override
    public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder h, int headerIndex,
            int dataIndex, Object innerItemData) {
        KwaiViewHolder holder = (KwaiViewHolder) h;
        Feed feed = (Feed) innerItemData;
        // The last bound Feed is kept as a tag on the item view, so the check compares against
        // what the row actually shows. The cast of lastBindObject runs only after feed.equals has
        // returned true.
        Object lastBindObject = holder.itemView
                .getTag(R.id.tag_view_data);
        // A row is rebound unless its itemView tag is the same post (equals) with equal content
        // (contentEquals). Any field that contentEquals ignores will not refresh a row still
        // showing that post.
        if (!feed.equals(lastBindObject) || !((Feed) lastBindObject).contentEquals(feed)) {
            // The tag is set before the views are filled, so the next bind compares against this
            // feed.
            holder.itemView.setTag(R.id.tag_view_data, feed);
            // The holder's own view type decides both the branch and the cast. It must match the
            // type getInnerItemViewType gave this position, or the cast throws.
            int originViewType = KwaiViewType.getOriginViewType(holder
                    .getKwaiItemViewType());
            if (originViewType == 1001) {
                final GifViewHolder gifHolder = (GifViewHolder) holder;
                GuestFeedAdapter.bindUserInfo(feed, gifHolder);
                GuestFeedAdapter.bindTitle(feed, gifHolder);

                // ratio scales the photo to the screen width. For example, with screenWidth 1080
                // and a 540x720 photo, ratio is 2.0, coverWidth is 1080 and the container height
                // is 1440.
                double ratio = screenWidth / (1.0F * feed.getPhoto().width);
                LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) gifHolder.gifRoot
                        .getLayoutParams();
                int coverWidth = (int) (ratio * feed.getPhoto().width);
                coverLayoutParams.height = (int) (ratio * feed.getPhoto().height);
                // Only the height of the existing layout params changes. Setting the params back
                // makes the container lay out again with the new height.
                gifHolder.gifRoot.setLayoutParams(coverLayoutParams);
                // The cover's aspect ratio is set as height over width: 1 / 0.75 gives 1.333 for
                // the same photo, matching the container height computed above.
                float aspectRatio = getAspectRatio(feed);
                gifHolder.coverView.setAspectRatio(1 / aspectRatio);
                // A new metrics object is created for each bind and records this load against the
                // holder's layout position.
                ImageLoadMetrics mImageLoadMetrics = new ImageLoadMetrics(
                        gifHolder.getLayoutPosition());
                // The decode is resized toward the displayed size. Animation does not start on
                // load; it starts only when a GIF handler toggles it after a tap.
                KwaiImg.with(gifHolder.coverView)
                        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                        .setCacheType(IConfig.CacheType.FULL_CACHE)
                        .setResizeOptions(
                                new ResizeOptions(coverWidth, coverLayoutParams.height))
                        .setLocalThumbnailPreviewsEnabled(true).setPriority(
                        Priority.HIGH)
                        .setRetryEnable(true)
                        .setAutoPlayAnimations(false)
                        .setRequestListener(
                                new ImageMetricsListener(mImageLoadMetrics))
                        .setControllerListener(
                                new AbstractRealShowListener(feed, mImageLoadMetrics, -9999) {
                                    @Override
                                    public final void onRealShow() {
                                        // The play control appears only once the cover counts as
                                        // really shown, so it stays as laid out until then.
                                        gifHolder.playControl.setVisibility(View.VISIBLE);
                                    }
                                })
                        .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
                        .into(gifHolder.coverView);
                // The hot comment and the operation bar use the same helpers as the image row.
                GuestFeedAdapter.bindHotComment(feed, gifHolder);
                GuestFeedAdapter.bindOperations(feed, gifHolder);

                // bindItemClicks also sets the cover's listener to open the detail page. The GIF
                // cover listener set just after replaces it, because a view keeps only its last
                // OnClickListener, so this order must stay.
                bindItemClicks(feed, gifHolder);
                // gif 图交互特殊处理
                gifHolder.playControl.setOnClickListener(
                        view -> onGifPlayClick(gifHolder, feed, view));
                gifHolder.coverView.setOnClickListener(
                        view -> onGifImageClick(gifHolder, feed, view));
            } else if (originViewType == 1002) {
                // The video branch fills the same shared parts but gives the cover and playback to
                // the player view.
                final VideoViewHolder videoHolder = (VideoViewHolder) holder;
                bindUserInfo(feed, videoHolder);
                bindTitle(feed, videoHolder);

                videoHolder.videoView.setEnableScaleTextureArea(true);

                // Only the video view's height is set; its width stays as the layout gives it.
                // With the 1080-wide screen and a 540x720 video, the height is again 1440.
                double ratio = screenWidth / (1.0f * feed.getPhoto().width);
                LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)
                        videoHolder.videoView.getLayoutParams();
                coverLayoutParams.height = (int) (ratio * feed.getPhoto().height);
                videoHolder.videoView.setLayoutParams(coverLayoutParams);
                float aspectRatio = getAspectRatio(feed);
                ImageLoadMetrics mImageLoadMetrics = new ImageLoadMetrics(
                        videoHolder.getLayoutPosition());
                // The aspect ratio goes to loadCoverImg inverted, using the same height-over-width
                // convention as the image cover, and the cover load reports to the same metrics
                // listeners.
                videoHolder.videoView.loadCoverImg(
                        ImageUrls.getUri(feed.getPhoto().thumbnail).toString(),
                        1 / aspectRatio,
                        new ImageMetricsListener(mImageLoadMetrics),
                        new RealShowControllerListener(feed, mImageLoadMetrics,
                                -9999));
                // The same thumbnail also serves as the background image.
                videoHolder.videoView.loadBackgroundImg(
                        ImageUrls.getUri(feed.getPhoto().thumbnail).toString());
                // The total duration text is refreshed on every bind from the photo's duration.
                videoHolder.videoView.changeTotalDurationText(
                        DurationFormatter.format(feed.getPhoto().duration));
                // Each bind resets the player view's state to READY_TO_PLAY, whatever a recycled
                // view held before.
                videoHolder.videoView.setState(State.READY_TO_PLAY);
                GuestFeedAdapter.bindHotComment(feed, videoHolder);
                GuestFeedAdapter.bindOperations(feed, videoHolder);

                // The gesture listener is replaced on every bind and captures this bind's feed and
                // holder.
                bindItemClicks(feed, videoHolder);
                // 视频交互控制
                videoHolder.videoView
                        .setGestureHappenedListener(
                                new SimpleGestureHappenedAdapter() {
                                    @Override
                                    public final void onPlayClick() {
                                        GuestRecyclerClickPresenter presenter = clickPresenter;
                                        // The player view is looked up through the layout manager
                                        // at the holder's current adapter position. When
                                        // nothing is laid out at that position, the click does
                                        // nothing and no event is logged.
                                        View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                                .findViewByPosition(videoHolder.getAdapterPosition());
                                        if (itemView != null) {
                                            KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                                    .findViewById(R.id.feed_item_video_view);
                                            // A different photo loaded in the shared PlayerManager
                                            // is released before this one starts.
                                            if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                                                PlayerManager.getInstance().releasePlayer();
                                            }
                                            // A paused player resumes on this row's view through
                                            // playCurrentWithSurface and logs a resume event with
                                            // action 324. Otherwise a new play of this feed starts
                                            // and logs a play event with action 805.
                                            if (PlayerManager.getInstance().paused) {
                                                ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                                                        .elementPackageName("profile_photo_resume").elementPackageType(1).elementPackageAction(324)
                                                        .urlPackagePage(4)).urlPackageParams(GuestEventLogger.buildUrlParams(feed)))
                                                        .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
                                                PlayerManager.getInstance().playCurrentWithSurface(playerView, true);
                                            } else {
                                                ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                                                        .elementPackageName("profile_photo_play").elementPackageType(1).elementPackageAction(805)
                                                        .urlPackagePage(4)).urlPackageParams(GuestEventLogger.buildUrlParams(feed)))
                                                        .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
                                                PlayerManager.getInstance().play(feed, playerView);
                                            }
                                            // The presenter's player event adapter is installed as
                                            // PlayerManager's listener after every play or resume.
                                            PlayerManager.getInstance().playerListener = presenter.mGuestPlayerEventAdapter;
                                        }
                                    }

                                    @Override
                                    public final void onPauseClick() {
                                        // Pause goes straight to the static presenter helper with
                                        // the feed; it needs no view lookup.
                                        GuestRecyclerClickPresenter.pauseProfilePhoto(feed);
                                    }

                                    @Override
                                    public final void onRetryClick() {
                                        // Retry starts a fresh play of this feed on the row's
                                        // view. Unlike play, it releases no player, logs nothing
                                        // and leaves playerListener as it is.
                                        GuestRecyclerClickPresenter presenter = clickPresenter;
                                        View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                                .findViewByPosition(videoHolder.getAdapterPosition());
                                        if (itemView != null) {
                                            KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                                    .findViewById(R.id.feed_item_video_view);
                                            PlayerManager.getInstance().play(feed, playerView);
                                        }
                                    }

                                    @Override
                                    public final void onReplayClick() {
                                        // Replay restarts the current player on this row's view,
                                        // then logs a replay click with the same action 805 as
                                        // play, then reinstalls the listener.
                                        GuestRecyclerClickPresenter presenter = clickPresenter;
                                        View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                                .findViewByPosition(videoHolder.getAdapterPosition());
                                        if (itemView != null) {
                                            KwaiPlayerView playerView = (KwaiPlayerView) itemView
                                                    .findViewById(R.id.feed_item_video_view);
                                            PlayerManager.getInstance().rePlayCurrent(playerView, true);
                                            ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                                                    .elementPackageName("profile_photo_replay").elementPackageType(1).elementPackageAction(805)
                                                    .urlPackagePage(4)).urlPackageParams(GuestEventLogger.buildUrlParams(feed)))
                                                    .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
                                            PlayerManager.getInstance().playerListener = presenter.mGuestPlayerEventAdapter;
                                        }
                                    }

                                    @Override
                                    public final void onJustClickClearScreen() {
                                        // A tap that clears the screen only moves the player view
                                        // to READY_TO_PAUSE; PlayerManager is not called.
                                        GuestRecyclerClickPresenter presenter = clickPresenter;
                                        View itemView = presenter.mView.getAndroidView().getLayoutManager()
                                                .findViewByPosition(videoHolder.getAdapterPosition());
                                        if (itemView != null) {
                                            ((KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view))
                                                    .setState(State.READY_TO_PAUSE);
                                        }
                                    }

                                    @Override
                                    public final void onChangeModeClick(KwaiPlayerView.ScreenMode mode) {
                                        // Taps inside the ClickThrottle window are dropped before
                                        // anything is logged or opened.
                                        if (ClickThrottle.isThrottled()) {
                                            return;
                                        }
                                        int position = videoHolder.getAdapterPosition();
                                        int headerCount = getHeaderDataList().size();
                                        GuestRecyclerClickPresenter presenter = clickPresenter;
                                        Feed.Photo photo = feed.getPhoto();
                                        // 横屏视频直接全屏播放，其余进入详情
                                        if (photo.width > photo.height) {
                                            // An offline tap on a landscape video only shows a
                                            // toast and starts nothing. The full-screen click is
                                            // still logged below, because logging follows both
                                            // branches.
                                            if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
                                                KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
                                            } else {
                                                // If this row's video is the current one it is
                                                // paused with argument false; any other current
                                                // video is released before the activity starts.
                                                if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                                                    PlayerManager.getInstance().releasePlayer();
                                                } else {
                                                    PlayerManager.getInstance().pause(false);
                                                }
                                                // The position passed on is the holder's adapter
                                                // position read at tap time.
                                                VideoPlayerActivity.startFromActivity(presenter.getAttachActivity(), feed, position, "fullscreen");
                                            }
                                        } else {
                                            presenter.openDetail(feed, position, "fullscreen");
                                        }
                                        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                                                .elementPackageName("profile_photo_full_screen").elementPackageType(1)
                                                .elementPackageAction2("CLICK_FULL_SCREEN").urlPackagePage(4))
                                                .urlPackageParams(GuestEventLogger.buildUrlParams(feed)))
                                                .contentPackage(GuestEventLogger.buildContentPackage(feed))).log();
                                    }
                                });
            } else {
                // Any type other than 1001 or 1002 is bound as a plain image row.
                FeedViewHolder feedHolder = (FeedViewHolder) holder;
                bindUserInfo(feed, feedHolder);
                bindTitle(feed, feedHolder);

                // The same screen-width scaling as the GIF row, applied to the cover view itself
                // instead of a container.
                double ratio = screenWidth / (1.0f * feed.getPhoto().width);
                LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)
                        feedHolder.coverView.getLayoutParams();
                int coverWidth = (int) (ratio * feed.getPhoto().width);
                coverLayoutParams.height = (int) (ratio * feed.getPhoto().height);
                feedHolder.coverView.setLayoutParams(coverLayoutParams);
                float aspectRatio = getAspectRatio(feed);
                // Same height-over-width convention as the GIF cover; a 540x720 photo again gives
                // 1.333.
                feedHolder.coverView.setAspectRatio(1 / aspectRatio);
                ImageLoadMetrics mImageLoadMetrics = new ImageLoadMetrics(feedHolder.getLayoutPosition());
                // The image request mirrors the GIF row. The only difference is that
                // RealShowListener is the controller listener, since image rows have no play
                // control to reveal.
                KwaiImg.with(feedHolder.coverView)
                        .setScaleType(ScalingUtils.ScaleType.FIT_XY)
                        .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                        .setCacheType(IConfig.CacheType.FULL_CACHE)
                        .setResizeOptions(
                                new ResizeOptions(coverWidth, coverLayoutParams.height))
                        .setLocalThumbnailPreviewsEnabled(true).setPriority(
                        Priority.HIGH)
                        .setAutoPlayAnimations(false)
                        .setRetryEnable(true)
                        .setRequestListener(new ImageMetricsListener(mImageLoadMetrics))
                        .setControllerListener(new RealShowListener(feed, mImageLoadMetrics))
                        .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
                        .into(feedHolder.coverView);
                // The shared helpers run after the cover request, so the hot comment and the
                // counters refresh on every rebind as well.
                bindHotComment(feed, feedHolder);
                bindOperations(feed, feedHolder);

                bindItemClicks(feed, feedHolder);
            }
        }
    }

    /**
     * Listeners are set on every bind with lambdas that capture the current feed and holder,
     * replacing those of whatever post the recycled row showed before. Handlers read the holder's
     * adapter position at tap time, not at bind time.
     */
    private void bindItemClicks(Feed feed, FeedViewHolder feedHolder) {
        feedHolder.downloadButton.setOnClickListener(view -> onDownloadClick(feedHolder, feed, view));
        feedHolder.shareButton.setOnClickListener(view -> onShareClick(feedHolder, feed, view));
        feedHolder.commentButton.setOnClickListener(view -> onCommentClick(feedHolder, feed, view));
        feedHolder.likeButton.setOnClickListener(view -> onLikeClick(feedHolder, feed, view));
        feedHolder.moreButton.setOnClickListener(view -> onMoreClick(feedHolder, feed, view));
        // coverView is null-checked, unlike the other views, so a layout without feed_item_img
        // still binds.
        if (feedHolder.coverView != null) {
            feedHolder.coverView.setOnClickListener(view -> onCoverClick(feedHolder, feed, view));
        }
        // The title view gets a listener even when bindTitle has hidden it; a hidden view receives
        // no taps.
        feedHolder.titleView.setOnClickListener(view -> onTitleClick(feedHolder, feed, view));
        // The hot-comment listener is likewise attached while the layout may be hidden.
        feedHolder.hotCommentLayout.setOnClickListener(view -> onHotCommentClick(feedHolder, feed, view));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int heighHeaderType) {
        // Every header type gets the same profile layout.
        return new HeaderViewHolder(parent, R.layout.guest_profile_user_info_layout);
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position, int headerIndex, Object headerData) {
        // headerData must be a ProfileBean.ProfileInfo, and the holder is cast straight to
        // HeaderViewHolder.
        KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;
        ProfileBean.ProfileInfo profile = (ProfileBean.ProfileInfo) headerData;
        HeaderViewHolder profileViewHolder = (HeaderViewHolder) holder;
        String avatarUrl = ImageUrls.getUrl(profile.getHead());
        // The avatar URL is stored as a tag, so the image is reloaded only when the URL changes;
        // rebinding with the same URL leaves the loaded avatar alone.
        Object lastBindObject = profileViewHolder.avatarView
                .getTag(R.id.tag_view_data);
        if (lastBindObject == null || !lastBindObject.equals(avatarUrl)) {
            profileViewHolder.avatarView.setTag(R.id.tag_view_data, avatarUrl);
            // setRoundAsCircle gives the large avatar a circular crop, with its own large
            // placeholder.
            RoundingParams round = RoundingParams.fromCornersRadius(84.0F);
            round.setRoundAsCircle(true);
            KwaiImg.with(profileViewHolder.avatarView)
                    .setRoundParams(round)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setPlaceHolderImage(clickPresenter.getContext().getResources().getDrawable(R.drawable.shape_big_avatar_place_holder))
                    .load(avatarUrl)
                    .into(profileViewHolder.avatarView);
        }
        // Every text field is set on every bind, whether or not the avatar changed.
        profileViewHolder.postCountView.setText(CountFormatter.format(profile.getPostsCount()));
        profileViewHolder.followingCountView.setText(CountFormatter.format(profile.getFollowingCount()));
        profileViewHolder.fansCountView.setText(CountFormatter.format(profile.getFansCount()));
        profileViewHolder.likeCountView.setText(CountFormatter.format(profile.getLikeCount()));
        profileViewHolder.nameView.setText(profile.getName());
        // The user id is shown after a fixed "ID: " prefix.
        profileViewHolder.idView.setText("ID: " + profile.getUserId());
        profileViewHolder.descView.setText(profile.getDescription());
        // The following state sets both the button text and its selected state.
        if (profile.isFollowing()) {
            profileViewHolder.followButton.setText(R.string.guest_profile_unfollow_btn_text);
            profileViewHolder.followButton.setSelected(true);
        } else {
            profileViewHolder.followButton.setText(R.string.guest_profile_follow_btn_text);
            profileViewHolder.followButton.setSelected(false);
        }
        // A placeholder profile disables follow. Messaging stays enabled unless the placeholder
        // also has no name; for example, a placeholder named "A" allows messaging but not
        // following.
        if (profile.isPlaceHoldInfo()) {
            profileViewHolder.followButton.setEnabled(false);
        } else {
            profileViewHolder.followButton.setEnabled(true);
        }
        if (profile.isPlaceHoldInfo() && TextUtils.isEmpty(profile.getName())) {
            profileViewHolder.messageButton.setEnabled(false);
        } else {
            profileViewHolder.messageButton.setEnabled(true);
        }
        Resources res = clickPresenter.getContext().getResources();
        // Gender matches "m" or "f" ignoring case. equalsIgnoreCase is called on the literal, so a
        // null gender does not throw and falls to the else branch.
        if ("m".equalsIgnoreCase(profile.getGender())) {
            profileViewHolder.genderView.setVisibility(View.VISIBLE);
            profileViewHolder.genderView.setBackground(res.getDrawable(R.drawable.shape_profile_gender_male_bg));
            profileViewHolder.genderView.setImageDrawable(res.getDrawable(R.drawable.ic_profile_gender_male));
        } else if ("f".equalsIgnoreCase(profile.getGender())) {
            profileViewHolder.genderView.setVisibility(View.VISIBLE);
            profileViewHolder.genderView.setBackground(res.getDrawable(R.drawable.shape_profile_gender_female_bg));
            profileViewHolder.genderView.setImageDrawable(res.getDrawable(R.drawable.ic_profile_gender_female));
        } else {
            // INVISIBLE, unlike GONE, keeps the gender icon's space in the layout, so the
            // surrounding views do not shift.
            profileViewHolder.genderView.setVisibility(View.INVISIBLE);
        }

        // Follow taps are not throttled, but message taps go through ClickThrottle. Both lambdas
        // capture this bind's position and profile.
        profileViewHolder.followButton.setOnClickListener(view -> onFollowClick(position, profile, view));
        ClickThrottle.setThrottledClickListener(profileViewHolder.messageButton,
                view -> onMessageClick(position, profile, view));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerType) {
        // Every footer type gets the same loading layout.
        return new FooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
    }

    @Override
    public final void onBindFooterViewHolder(RecyclerView.ViewHolder h, int headerCount, int footerIndex, Object footerData) {
        KwaiViewHolder holder = (KwaiViewHolder) h;
        // footerData must be a non-null Boolean: the if below unboxes it, and a null would throw
        // NullPointerException.
        Boolean isFooterViewVisible = (Boolean) footerData;
        // The base adapter binds the footer first, before this method sets the progress bar.
        super.onBindFooterViewHolder(holder, headerCount, footerIndex, isFooterViewVisible);
        FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
        if (isFooterViewVisible) {
            // A visible footer has its progress bar recoloured on every bind before it is shown.
            footerViewHolder.progressBar.setColor(R.color.colorAccent);
            footerViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the progress bar from layout, so a hidden footer takes no space for it.
            footerViewHolder.progressBar.setVisibility(View.GONE);
        }
    }
}
