/*
 * Renders the hot feed in a RecyclerView, picking one of three item layouts (GIF, video or still
 * image) for each entry, plus a loading footer. The view-type lookup and holder creation must
 * agree on the origin types 1001 and 1002; any other entry falls back to the image layout. Binding
 * sizes each media view to the screen width and loads its cover with metrics and real-show
 * listeners. It then fills the user, title, hot comment and count views through static helpers
 * that all take the base image holder. Click handlers turn the adapter position into a data index
 * by subtracting the header count, then call the shared click presenter or the player singleton.
 */
package xyz.fenverio.lolita.business.main.home.feed.hot.cards;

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
import com.kwai.android.widget.support.progressbar.KwaiProgressBar;
import com.kwai.android.widget.support.recycler.adapter.KwaiRecyclerAdapter;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewHolder;
import com.kwai.android.widget.support.recycler.adapter.KwaiViewType;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.FeedEventLogger;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.AbstractRealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowListener;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.DownloadPermissionCallback;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerClickPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.HotRecyclerPresenter;
import xyz.fenverio.lolita.business.main.home.feed.hot.presenter.SharePermissionCallback;
import xyz.fenverio.lolita.business.video.VideoPlayerActivity;
import xyz.fenverio.lolita.framework.data.CountFormatter;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.Font;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.color.ClickThrottle;
import xyz.fenverio.lolita.framework.color.DrawableTint;

public final class HotFeedAdapter extends KwaiRecyclerAdapter {

  /**
   * Taken from the list presenter at construction and used by every click handler. It is
   * package-private, so other code in this package can read or replace it.
   */
  HotRecyclerClickPresenter clickPresenter;
  /**
   * Display width in pixels, used as the target width of every media view. It stays 0 if no
   * WindowManager is available, and then each computed scale and height is 0.
   */
  private int screenWidth = 0;
  /**
   * Tab index supplied by the caller, passed unchanged to the real-show listeners of GIF, video
   * and image covers.
   */
  private int tabPosition;

  public HotFeedAdapter(Context context, HotRecyclerPresenter hotRecyclerPresenter, int position) {
    clickPresenter = hotRecyclerPresenter.mHotRecyclerClickPresenter;
    // Reads the default display's metrics once here, so the width is not re-read on rotation or
    // resize while this adapter lives.
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    if (wm != null) {
      wm.getDefaultDisplay().getMetrics(displayMetrics);
      screenWidth = displayMetrics.widthPixels;
    }
    this.tabPosition = position;
  }

  @Override
  public final int getInnerItemViewType(int position) {
    // The position is an index into the inner item list, not the adapter position, so headers are
    // not counted here.
    Feed feed = (Feed) getInnerItemDataList().get(position);
    // 1001: GIF item, 1002: video item
    if (feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal()) {
      // onCreateInnerItemViewHolder and onBindInnerItemItemViewHolder compare the origin type back
      // against these same two numbers, so all three places must change together.
      return KwaiViewType.makeKwaiViewType(1001, 8192);
    } else if (feed.getPhoto().type == Feed.Photo.Type.VIDEO.ordinal()) {
      return KwaiViewType.makeKwaiViewType(1002, 8192);
    }
    // Any other photo type, including plain images, gets the base type and is bound as an
    // ImageViewHolder.
    return super.getInnerItemViewType(position);
  }

  @Override
  public final void onBindInnerItemItemViewHolder(RecyclerView.ViewHolder holder, int adapterPosition,
          int innerModelIndex, Object model) {

    KwaiViewHolder kwaiViewHolder = (KwaiViewHolder) holder;
    Feed feed = (Feed) model;
    // The holder carries the packed type built in getInnerItemViewType; unpacking it here gives
    // back 1001 or 1002 for GIF and video items.
    final int viewType =
        KwaiViewType.getOriginViewType(kwaiViewHolder.getKwaiItemViewType());
    if (viewType == 1001) {

      final GifViewHolder gifViewHolder = (GifViewHolder) kwaiViewHolder;
      bindUser(feed, gifViewHolder);
      bindTitle(feed, gifViewHolder);

      // Stretches the photo to the screen width. For example, a 540x720 GIF on a 1080-pixel screen
      // gives scale 2.0, width 1080 and root height 1440. The int is divided by a float, so the
      // ratio is not truncated.
      double scale = screenWidth / (float) (1.0 * feed.getPhoto().width);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) gifViewHolder.gifRoot.getLayoutParams();

      // This width is used only for the decode resize options below; the root's layout width is
      // left as the layout defines it.
      int width = (int) (feed.getPhoto().width * scale);
      layoutParams.height = (int) (feed.getPhoto().height * scale);
      // The layout params must be set back on the view for the new height to take effect, since
      // editing the params object alone does not trigger a new layout.
      gifViewHolder.gifRoot.setLayoutParams(layoutParams);

      float aspect = computeAspectRatio(feed);

      // Passes height over width. For the 540x720 example, aspect is 0.75 and the value given is
      // about 1.333.
      gifViewHolder.coverImage.setAspectRatio(1.f / aspect);
      ImageLoadMetrics metrics = new ImageLoadMetrics(gifViewHolder.getLayoutPosition());
      // Animations are not auto-played, so a GIF only moves when the user toggles it. The resize
      // options keep the decoded bitmap near the on-screen size.
      KwaiImg.with(gifViewHolder.coverImage)
              .setScaleType(ScalingUtils.ScaleType.FIT_XY)
              .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
              .setCacheType(IConfig.CacheType.FULL_CACHE)
              .setResizeOptions(new ResizeOptions(width, layoutParams.height))
              .setLocalThumbnailPreviewsEnabled(true)
              .setPriority(Priority.HIGH)
              .setRetryEnable(true)
              .setAutoPlayAnimations(false)
              .setRequestListener(new ImageMetricsListener(metrics))
              .setControllerListener(new AbstractRealShowListener(feed, metrics, tabPosition) {
                // Shows the play control only once the cover is reported as really shown. Before
                // that, the control keeps whatever visibility the layout or an earlier bind left
                // on it.
                @Override
                public void onRealShow() {
                  gifViewHolder.playControl.setVisibility(View.VISIBLE);
                }
              })
              .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
              .into(gifViewHolder.coverImage);

      bindGreatComment(feed, gifViewHolder);
      bindCounts(feed, gifViewHolder);
      bindClickListeners(feed, gifViewHolder);

      // These listeners are set after bindClickListeners, so the cover listener set there is
      // replaced for GIF items and a cover tap toggles the animation instead of opening the detail
      // page.
      gifViewHolder.playControl.setOnClickListener(v -> onGifPlayControlClick(gifViewHolder, feed, v));
      gifViewHolder.coverImage.setOnClickListener(v -> onGifCoverClick(gifViewHolder, feed, v));

    } else if (viewType == 1002) {
      final VideoViewHolder videoViewHolder = (VideoViewHolder) kwaiViewHolder;
      bindUser(feed, videoViewHolder);
      bindTitle(feed, videoViewHolder);

      // Unlike the GIF and image branches, only the height is changed here. The player view keeps
      // its layout width and is told to scale its texture area.
      videoViewHolder.playerView.setEnableScaleTextureArea(true);
      double scale = screenWidth / (float) (1.0 * feed.getPhoto().width);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) videoViewHolder.playerView.getLayoutParams();
      layoutParams.height = (int) (feed.getPhoto().height * scale);
      videoViewHolder.playerView.setLayoutParams(layoutParams);

      float aspect = computeAspectRatio(feed);
      ImageLoadMetrics metrics = new ImageLoadMetrics(videoViewHolder.getLayoutPosition());
      // Cover and background both use the thumbnail URI as a string. The ratio passed is height
      // over width, the same as the image branches.
      videoViewHolder.playerView
              .loadCoverImg(ImageUrls.getUri(feed.getPhoto().thumbnail).toString(),
                      1.0f / aspect,
                      new ImageMetricsListener(metrics),
                      new RealShowControllerListener(feed, metrics, tabPosition));
      videoViewHolder.playerView.loadBackgroundImg(ImageUrls.getUri(feed.getPhoto().thumbnail).toString());
      videoViewHolder.playerView
              .changeTotalDurationText(DurationFormatter.format(feed.getPhoto().duration));
      // Resets the player view to the ready state each time it is bound, so a recycled view does
      // not keep the playing or finished state of an earlier item.
      videoViewHolder.playerView.setState(State.READY_TO_PLAY);

      bindGreatComment(feed, videoViewHolder);
      bindCounts(feed, videoViewHolder);
      bindClickListeners(feed, videoViewHolder);

      videoViewHolder.playerView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {
        @Override
        public void onPlayClick() {
          // Finds the row's current item view by adapter position. If the row is not laid out,
          // findViewByPosition returns null and the tap does nothing.
          HotRecyclerClickPresenter presenter = clickPresenter;
          View itemView = presenter.mView.getAndroidView().getLayoutManager()
                  .findViewByPosition(videoViewHolder.getAdapterPosition());
          if (itemView != null) {
            KwaiPlayerView playerView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            // another video is playing: stop it first
            if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
              PlayerManager.getInstance().releasePlayer();
            }
            // A paused player resumes on this surface and is logged as a resume; otherwise a new
            // play of this feed is started and logged as a play.
            if (PlayerManager.getInstance().paused) {
              FeedEventLogger.logPhotoResume(presenter.mTabId, feed);
              PlayerManager.getInstance().playCurrentWithSurface(playerView, true);
            } else {
              FeedEventLogger.logPhotoPlay(presenter.mTabId, feed);
              PlayerManager.getInstance().play(feed, playerView);
            }
            // Set after every successful play or resume, so the presenter's player event adapter
            // receives events for whatever is now playing.
            PlayerManager.getInstance().playerListener = presenter.mHotPlayerEventAdapter;
          }
        }

        @Override
        public void onPauseClick() {
          HotRecyclerClickPresenter presenter = clickPresenter;
          // Pauses the shared player whatever it is playing; this handler does not look at the
          // item view or its photo id.
          PlayerManager.getInstance().pause(false);
          FeedEventLogger.logPhotoPause(presenter.mTabId, feed);
        }

        @Override
        public void onRetryClick() {
          HotRecyclerClickPresenter presenter = clickPresenter;
          View itemView = presenter.mView.getAndroidView().getLayoutManager()
                  .findViewByPosition(videoViewHolder.getAdapterPosition());
          if (itemView != null) {
            KwaiPlayerView playerView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            // Retry always starts a new play of this feed into the row's player view and logs no
            // event.
            PlayerManager.getInstance().play(feed, playerView);
          }
        }

        @Override
        public void onReplayClick() {
          HotRecyclerClickPresenter presenter = clickPresenter;
          View itemView = presenter.mView.getAndroidView().getLayoutManager()
                  .findViewByPosition(videoViewHolder.getAdapterPosition());
          if (itemView != null) {
            KwaiPlayerView playerView = (KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view);
            // First tries to replay the current media on this view. Only when that returns false
            // is a new play started, with the extra flag set to true.
            if (!PlayerManager.getInstance().rePlayCurrent(playerView, true)) {
              PlayerManager.getInstance().play(feed, playerView, true);
            }
            FeedEventLogger.logPhotoReplay(presenter.mTabId, feed);
            PlayerManager.getInstance().playerListener = presenter.mHotPlayerEventAdapter;
          }
        }

        @Override
        public void onJustClickClearScreen() {
          HotRecyclerClickPresenter presenter = clickPresenter;
          View itemView = presenter.mView.getAndroidView().getLayoutManager()
                  .findViewByPosition(videoViewHolder.getAdapterPosition());
          if (itemView != null) {
            ((KwaiPlayerView) itemView.findViewById(R.id.feed_item_video_view)).setState(State.READY_TO_PAUSE);
          }
        }

        @Override
        public void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode) {
          // Throttled taps return at once, before any logging or navigation.
          if (ClickThrottle.isThrottled()) {
            return;
          }
          // Data index of the row. For example, with 2 headers and adapter position 5 the index is
          // 3.
          int position = videoViewHolder.getAdapterPosition() - getHeaderDataList().size();
          HotRecyclerClickPresenter presenter = clickPresenter;
          Feed.Photo photo = feed.getPhoto();
          // landscape videos open the full-screen player, others open the detail page
          if (photo.width > photo.height) {
            // Without a network only an error toast is shown, but the full-screen click below is
            // logged in this case too.
            if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
              KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
            } else {
              // If this feed is already the current photo, the player is kept and only its detach
              // listener is cleared before the full-screen player opens; otherwise the player is
              // released first.
              if (!feed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
                PlayerManager.getInstance().releasePlayer();
              } else {
                PlayerManager.getInstance().clearDetachListener();
              }
              VideoPlayerActivity.startFromFragment(presenter.getAttachFragment(), presenter.mTabId, feed, position,
                      "fullscreen");
            }
          } else {
            presenter.openDetail(feed, position, "fullscreen");
          }
          // Logged for every tap that is not throttled, whichever path was taken above.
          FeedEventLogger.logFullScreenClick(presenter.mTabId, feed);
        }
      });

    } else {
      // Plain images share the GIF branch's sizing and loading steps, but use the cover image
      // itself as the sized view and a plain real-show listener.
      final ImageViewHolder imageViewHolder = (ImageViewHolder) kwaiViewHolder;
      bindUser(feed, imageViewHolder);
      bindTitle(feed, imageViewHolder);

      double scale = screenWidth / (float) (1.0 * feed.getPhoto().width);
      LinearLayout.LayoutParams layoutParams =
          (LinearLayout.LayoutParams) imageViewHolder.coverImage.getLayoutParams();

      int width = (int) (feed.getPhoto().width * scale);
      layoutParams.height = (int) (feed.getPhoto().height * scale);
      imageViewHolder.coverImage.setLayoutParams(layoutParams);

      float aspect = computeAspectRatio(feed);

      imageViewHolder.coverImage.setAspectRatio(1.f / aspect);
      ImageLoadMetrics metrics = new ImageLoadMetrics(imageViewHolder.getLayoutPosition());
      KwaiImg.with(imageViewHolder.coverImage)
              .setScaleType(ScalingUtils.ScaleType.FIT_XY)
              .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
              .setCacheType(IConfig.CacheType.FULL_CACHE)
              .setResizeOptions(new ResizeOptions(width, layoutParams.height))
              .setLocalThumbnailPreviewsEnabled(true)
              .setPriority(Priority.HIGH)
              .setAutoPlayAnimations(false)
              .setRetryEnable(true)
              .setRequestListener(new ImageMetricsListener(metrics))
              .setControllerListener(new RealShowListener(feed, metrics, tabPosition))
              .load(ImageUrls.getUri(feed.getPhoto().thumbnail))
              .into(imageViewHolder.coverImage);

      bindGreatComment(feed, imageViewHolder);
      bindCounts(feed, imageViewHolder);
      bindClickListeners(feed, imageViewHolder);
    }

  }

  private static float computeAspectRatio(Feed feed) {
    // Width over height as a float, for example 1080/1920 = 0.5625. The callers pass its inverse
    // to the image and player views.
    return (feed.getPhoto().width / (float) feed.getPhoto().height);
  }

  private void onGifPlayControlClick(final GifViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Toggles the cover's animatable through the presenter, using the tapped play control as the
    // view argument.
    HotRecyclerClickPresenter.toggleAnimation(view, holder.coverImage.getController().getAnimatable());
  }

  private void onGifCoverClick(final GifViewHolder holder, Feed feed, View view) {
    int index = holder.getAdapterPosition();
    int position = index - getHeaderDataList().size();
    // Passes the play control view rather than the tapped cover, so the same control is used
    // whichever of the two is tapped.
    HotRecyclerClickPresenter.toggleAnimation(holder.playControl,
            holder.coverImage.getController().getAnimatable());
  }

  @Override
  public final RecyclerView.ViewHolder onCreateInnerItemViewHolder(ViewGroup parent, int viewType) {
    // Unpacks the type the same way the bind method does, so holder class and bind branch always
    // match for a given item.
    int originViewType = KwaiViewType.getOriginViewType(viewType);
    KwaiViewHolder holder;
    if (originViewType == 1001) {
      // Each holder picks its own layout; the three subclasses share the view ids looked up in
      // ImageViewHolder.
      holder = new GifViewHolder(parent, R.layout.feed_hot_item_gif_text_layout);

    } else if (originViewType == 1002) {
      holder = new VideoViewHolder(parent, R.layout.feed_hot_item_video_text_layout);
    } else {
      holder = new ImageViewHolder(parent, R.layout.feed_hot_item_image_text_layout);
    }
    return holder;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
    // One holder type serves every footer view type.
    return new FooterViewHolder(parent, R.layout.feed_footer_loading_item_layout);
  }

  @Override
  public final void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int position,
          int placeholdersEnd, Object model) {
    KwaiViewHolder holder = (KwaiViewHolder) viewHolder;
    // The footer model must be a non-null Boolean, since it is unboxed in the check below.
    Boolean isLoading = (Boolean) model;
    super.onBindFooterViewHolder(holder, position, placeholdersEnd, isLoading);

    FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

    // Shows the progress bar while loading and removes it from layout otherwise, so an idle footer
    // takes no visible space for the bar.
    if (isLoading) {
      footerViewHolder.progressBar.setColor(R.color.colorAccent);
      footerViewHolder.progressBar.setVisibility(View.VISIBLE);
    } else {
      footerViewHolder.progressBar.setVisibility(View.GONE);
    }
  }


  /**
   * Takes the base holder, so GIF and video rows get the same button wiring as image rows. Each
   * lambda captures this bind's feed, so a rebind replaces the listeners with ones for the new
   * item.
   */
  private void bindClickListeners(Feed feed, ImageViewHolder viewHolder) {
    viewHolder.downloadButton.setOnClickListener(v -> onDownloadClick(viewHolder, feed, v));
    viewHolder.shareButton.setOnClickListener(v -> onShareClick(viewHolder, feed, v));
    viewHolder.commentButton.setOnClickListener(v -> onCommentClick(viewHolder, feed, v));
    viewHolder.likeButton.setOnClickListener(v -> onLikeClick(viewHolder, feed, v));
    viewHolder.moreButton.setOnClickListener(v -> onMoreClick(viewHolder, feed, v));

    // The cover listener is set only when the layout holds a cover view with the cover id.
    if (viewHolder.coverImage != null) {
      viewHolder.coverImage.setOnClickListener(v -> onCoverClick(viewHolder, feed, v));
    }
    viewHolder.avatar.setOnClickListener(v -> onAvatarClick(viewHolder, feed, v));
    viewHolder.nameText.setOnClickListener(v -> onNameClick(viewHolder, feed, v));
    viewHolder.titleText.setOnClickListener(v -> onTitleClick(viewHolder, feed, v));
    viewHolder.followButton.setOnClickListener(v -> onFollowClick(viewHolder, feed, v));
    viewHolder.greatCommentLayout.setOnClickListener(v -> onGreatCommentClick(viewHolder, feed, v));
  }


  private void onDownloadClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    // The click is logged before the network check, so taps made while offline are counted too.
    FeedEventLogger.logDownloadClick(presenter.mTabId, feed);
    if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
      KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
      return;
    }
    // The presenter's context is cast to BaseActivity, so this adapter must be hosted in one. The
    // permission callback carries on with the download after the storage permissions are handled.
    BaseActivity activity = (BaseActivity) presenter.getContext();
    activity.requestPermission(new DownloadPermissionCallback(presenter, feed, activity),
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  private void onShareClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    // The share count view is handed to the permission callback so it can update the count shown
    // in this row.
    TextView shareNumText = holder.shareNumText;
    FeedEventLogger.logClickShare(presenter.mTabId, feed);
    if (!NetworkUtil.isNetworkConnected(presenter.getContext())) {
      KwaiToast.error(presenter.getContext(), R.string.toast_net_error).show();
      return;
    }
    BaseActivity activity = (BaseActivity) presenter.getContext();
    activity.requestPermission(new SharePermissionCallback(presenter, feed, activity, shareNumText),
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
  }

  private void onCommentClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    // Opens the detail page with the data index and a "comment" source tag, then logs the click.
    presenter.openDetail(feed, position, "comment");
    FeedEventLogger.logCommentClick(presenter.mTabId, feed);
  }

  private void onLikeClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Hands the row's like icon and count views to the presenter so it can update them in place.
    clickPresenter.onLikeClick(holder.likeIcon, holder.likeNumText, feed);
  }

  private void onMoreClick(ImageViewHolder holder, Feed feed, View view) {
    int index = holder.getAdapterPosition();
    int position = index - getHeaderDataList().size();
    // Passes both the raw adapter position and the header-adjusted index.
    clickPresenter.showMoreDialog(feed, index, position);
  }

  private void onCoverClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    // Opens the detail page tagged "image" for a tap on the cover of an image or video row.
    clickPresenter.openDetail(feed, position, "image");
  }

  private void onAvatarClick(ImageViewHolder holder, Feed feed, View view) {
    int index = holder.getAdapterPosition();
    int position = index - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    FeedEventLogger.logProfileClick(presenter.mTabId, feed);
    // The profile is opened with the raw adapter position, not the header-adjusted index.
    presenter.openProfile(feed, index);
  }

  private void onNameClick(ImageViewHolder holder, Feed feed, View view) {
    int index = holder.getAdapterPosition();
    int position = index - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    FeedEventLogger.logProfileClick(presenter.mTabId, feed);
    // Same path as an avatar tap: log a profile click, then open the profile with the raw adapter
    // position.
    presenter.openProfile(feed, index);
  }

  private void onTitleClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    FeedEventLogger.logProfileClick(presenter.mTabId, feed);
    // Logs a profile click, then opens the detail page tagged "title".
    presenter.openDetail(feed, position, "title");
  }

  private void onFollowClick(ImageViewHolder holder, Feed feed, View view) {
    int index = holder.getAdapterPosition();
    int position = index - getHeaderDataList().size();
    // The follow button view goes to the presenter along with both the raw and the adjusted
    // positions.
    clickPresenter.onFollowClick(holder.followButton, feed, index, position);
  }

  private void onGreatCommentClick(ImageViewHolder holder, Feed feed, View view) {
    int position = holder.getAdapterPosition() - getHeaderDataList().size();
    HotRecyclerClickPresenter presenter = clickPresenter;
    // Opens the detail page tagged "hot_comment", then logs the hot comment click.
    presenter.openDetail(feed, position, "hot_comment");
    FeedEventLogger.logHotComment(presenter.mTabId, feed);
  }

  /**
   * Fills the avatar, name and follow button. Both branches of each check set the views, so a
   * recycled holder never keeps the state of the item it showed before.
   */
  private static void bindUser(final Feed feed,
          final ImageViewHolder holder) {
    Resources resources = holder.itemView.getContext().getResources();
    // Round-as-circle is turned on after the 5-pixel corner radius is set, so the avatar is drawn
    // as a circle.
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(5);
    roundingParams.setRoundAsCircle(true);
    KwaiImg.with(holder.avatar)
            .setRoundParams(roundingParams)
            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
            .setPlaceHolderImage(resources.getDrawable(R.drawable.shape_avatar_place_holder))
            .load(ImageUrls.getUri(feed.getUser().getHead()))
            .into(holder.avatar);

    holder.nameText.setText(feed.getUser().getName());
    holder.nameText.setTypeface(Font.TYPEFACE_MEDIUM.getTypeface());

    if (feed.getUser().isFollowing()) {
      holder.followButton
              .setText(resources.getText(R.string.feed_item_following_btn_text));
      holder.followButton
              .setTextColor(resources.getColor(R.color.feed_item_following_text_color));
    } else {
      // The not-following label is the follow string with a leading plus sign, in a different
      // color from the following label.
      holder.followButton.setText(
              "+" + resources.getText(R.string.feed_item_follow_btn_text));
      holder.followButton.setTextColor(resources.getColor(R.color.feed_item_follow_text_color));
    }

    // no follow button on the current user's own posts
    if (feed.getUser().getId().equals(LoginManager.SingletonHolder.getInstance().getUserId2())) {
      // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift on
      // the viewer's own posts.
      holder.followButton.setVisibility(View.INVISIBLE);
    } else {
      holder.followButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 绑定点赞数、评论数、转发数及下载、分享按钮状态
   */
  private static void bindCounts(final Feed feed,
          final ImageViewHolder holder) {
    // Any exception while binding is caught, logged with the feed's text and sent to crash
    // reporting as a wrapped exception. Views set before the failure keep their new values and
    // later ones keep their old values.
    try {
      // A single flag enables or disables both the download and the share controls, including
      // their icons.
      holder.downloadButton.setEnabled(!feed.isDownloadForbidden());
      holder.downloadIcon.setEnabled(!feed.isDownloadForbidden());
      holder.shareButton.setEnabled(!feed.isDownloadForbidden());
      holder.shareIcon.setEnabled(!feed.isDownloadForbidden());
      int shareNum = feed.getCount().forwardCount;
      // A zero count hides the number, and any other value is shown through CountFormatter. The
      // comment and like counts below follow the same rule.
      if (shareNum == 0) {
        holder.shareNumText.setVisibility(View.GONE);
      } else {
        holder.shareNumText.setVisibility(View.VISIBLE);
        holder.shareNumText.setText(CountFormatter.format(shareNum));
      }

      int commentNum = feed.getCount().commentCount;
      if (commentNum == 0) {
        holder.commentNumText.setVisibility(View.GONE);
      } else {
        holder.commentNumText.setVisibility(View.VISIBLE);
        holder.commentNumText.setText(CountFormatter.format(commentNum));
      }

      int likeNum = feed.getCount().likeCount;
      if (likeNum == 0) {
        holder.likeNumText.setVisibility(View.GONE);
      } else {
        holder.likeNumText.setVisibility(View.VISIBLE);
        holder.likeNumText.setText(CountFormatter.format(likeNum));
      }

      // The liked state chooses both the icon and the count color; the color is set even when the
      // count text is hidden.
      if (feed.getPhoto().isLiked) {
        holder.likeIcon.setImageResource(R.drawable.ic_article_like);
        holder.likeNumText.setTextColor(
                holder.itemView.getContext().getResources().getColor(R.color.common_red_color));
      } else {
        holder.likeIcon.setImageResource(R.drawable.ic_article_unlike);
        holder.likeNumText.setTextColor(
                holder.itemView.getContext().getResources()
                        .getColor(R.color.feed_operation_tab_text_color));
      }
    } catch (Exception e) {
      BuglyLog.i("bindDashboardData", "bindDashboardData 出现错误 错误的Feed:" + feed.toString());
      CrashReport.postCatchedException(new RuntimeException("bindDashboardData 出现错误", e));
    }
  }

  private static void bindTitle(final Feed feed,
          final ImageViewHolder holder) {
    // An empty or null title hides the title view entirely.
    String photoTitle = feed.getPhoto().title;
    if (!TextUtils.isEmpty(photoTitle)) {
      holder.titleText.setVisibility(View.VISIBLE);
      holder.titleText.setText(photoTitle);
      holder.titleText.setTypeface(Font.TYPEFACE_REGULAR.getTypeface());
    } else {
      holder.titleText.setVisibility(View.GONE);
    }
  }

  private static void bindGreatComment(final Feed feed,
          final ImageViewHolder holder) {
    Resources resources = holder.itemView.getContext().getResources();
    List<CommentsBean.Comment> comments = feed.getComments();
    // Only the first comment is shown. The layout is hidden when the list is null, empty or starts
    // with a null entry.
    if (comments != null && !comments.isEmpty() && comments.get(0) != null) {
      CommentsBean.Comment comment = comments.get(0);

      holder.greatCommentLayout.setVisibility(View.VISIBLE);

      RoundingParams greatCommentAvatarRoundingParam = RoundingParams.fromCornersRadius(5);
      greatCommentAvatarRoundingParam.setRoundAsCircle(true);
      KwaiImg.with(holder.greatCommentAvatar)
              .setRoundParams(greatCommentAvatarRoundingParam)
              .setCacheChoice(ImageRequest.CacheChoice.SMALL)
              .setPlaceHolderImage(
                      resources.getDrawable(R.drawable.shape_avatar_place_holder))
              .load(ImageUrls.getUri(comment.headUrls))
              .into(holder.greatCommentAvatar);

      holder.greatCommentName.setText(comment.authorName);

      // the leading spaces leave room for the "hot" icon span
      ImageSpan imageSpan = new ImageSpan(holder.itemView.getContext(),
              R.drawable.ic_great_comment_hot);
      SpannableString spannableString = new SpannableString(
              "   " + comment.content);
      // The span replaces only the first of the three leading spaces with the icon, and the other
      // two act as a gap before the comment text.
      spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      holder.greatCommentContent.setText(spannableString);
    } else {
      holder.greatCommentLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Adds the player view to the shared image-row views. It is found by the same id that the
   * gesture handlers look up on the live item view.
   */
  public final static class VideoViewHolder extends ImageViewHolder {

    protected KwaiPlayerView playerView;

    public VideoViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      playerView = (KwaiPlayerView) findViewById(R.id.feed_item_video_view);
    }
  }

  /**
   * Holds only the loading progress bar shown at the end of the list.
   */
  public final static class FooterViewHolder extends KwaiViewHolder {

    protected KwaiProgressBar progressBar;

    public FooterViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      progressBar = (KwaiProgressBar) findViewById(R.id.feed_loading_progressbar);
    }
  }

  /**
   * Base holder for every feed row. It looks up all shared views once at creation and tints the
   * button icons, so binding only sets content and visibility.
   */
  public static class ImageViewHolder extends KwaiViewHolder {

    protected KwaiImageView avatar;
    protected KwaiImageView coverImage;
    protected LinearLayout downloadButton;
    protected LinearLayout shareButton;
    protected LinearLayout commentButton;
    protected LinearLayout likeButton;
    protected TextView followButton;

    protected ImageView downloadIcon;
    protected ImageView shareIcon;
    protected ImageView moreButton;
    protected ImageView likeIcon;
    protected TextView titleText;
    protected TextView nameText;
    protected TextView shareNumText;
    protected TextView commentNumText;
    protected TextView likeNumText;
    protected View greatCommentLayout;
    protected KwaiImageView greatCommentAvatar;
    protected TextView greatCommentName;
    protected TextView greatCommentContent;

    public ImageViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      avatar = (KwaiImageView) findViewById(R.id.feed_item_avatar);
      moreButton = (ImageView) findViewById(R.id.feed_item_more);
      // Tints are applied once when the holder is created, not on each bind.
      DrawableTint.tintImage(moreButton, R.color.selector_gray_color_button);
      nameText = (TextView) findViewById(R.id.feed_item_name);
      titleText = (TextView) findViewById(R.id.feed_item_title);
      coverImage = (KwaiImageView) findViewById(R.id.feed_item_img);
      downloadButton = (LinearLayout) findViewById(R.id.feed_item_download_btn);
      // Tints the icons inside the download button, and the download icon is then tinted again by
      // its own id. The share and comment buttons follow the same pattern.
      tintImageViews(downloadButton);
      downloadIcon = (ImageView) findViewById(R.id.feed_item_download_iv);
      DrawableTint.tintImage(downloadIcon, R.color.selector_gray_color_button);
      shareButton = (LinearLayout) findViewById(R.id.feed_item_share_btn);
      tintImageViews(shareButton);
      shareIcon = (ImageView) findViewById(R.id.feed_item_share_iv);
      DrawableTint.tintImage(shareIcon, R.color.selector_gray_color_button);
      shareNumText = (TextView) findViewById(R.id.feed_item_share_num);
      commentButton = (LinearLayout) findViewById(R.id.feed_item_comment_btn);
      tintImageViews(commentButton);
      commentNumText = (TextView) findViewById(R.id.feed_item_comment_num);
      likeButton = (LinearLayout) findViewById(R.id.feed_item_like_btn);
      likeIcon = (ImageView) findViewById(R.id.feed_item_like_iv);
      likeNumText = (TextView) findViewById(R.id.feed_item_like_num);
      followButton = (TextView) findViewById(R.id.feed_item_follow_btn_tv);
      greatCommentLayout = findViewById(R.id.great_comment_layout);
      greatCommentAvatar = (KwaiImageView) findViewById(R.id.great_comment_avatars_iv);
      greatCommentName = (TextView) findViewById(R.id.great_comment_name_tv);
      greatCommentContent = (TextView) findViewById(R.id.great_comment_content_tv);
    }

    /**
     * Tints only direct ImageView children; images nested deeper in the group are not reached.
     */
    private static void tintImageViews(ViewGroup viewGroup) {
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        View view = viewGroup.getChildAt(i);
        if (view instanceof ImageView) {
          DrawableTint.tintImage(((ImageView) view), R.color.selector_gray_color_button);
        }
      }
    }
  }

  /**
   * Adds the root container that the bind step resizes and the play control that toggles the GIF
   * animation.
   */
  public final static class GifViewHolder extends ImageViewHolder {

    protected FrameLayout gifRoot;
    protected View playControl;

    public GifViewHolder(ViewGroup parent, int layoutId) {
      super(parent, layoutId);
      gifRoot = (FrameLayout) findViewById(R.id.feed_item_gif_root);
      playControl = findViewById(R.id.feed_item_play_ctl);
    }
  }
}
