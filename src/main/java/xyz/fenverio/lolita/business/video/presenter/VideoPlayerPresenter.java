/*
 * Binds one video item view to the shared PlayerManager singleton and logs each user action.
 * onCreate sizes the texture to the photo's aspect ratio and loads the cover, background and
 * duration text. It then either resumes the photo the manager already holds or releases the
 * player. Play and replay clicks start playback through the manager and install this presenter's
 * listener adapter, which logs a completion show event and, on release, a video stat event. Every
 * click log reuses VideoPlayLogger's builders with this presenter's feed and tab id.
 */
package xyz.fenverio.lolita.business.video.presenter;

import cn.elnenia.android.lib.mvp.BasePresenter;
import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.event.impl.superset.logger.impl.ClickEventLogger;
import com.android.kwai.event.impl.superset.logger.impl.ShowEventLogger;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kuaishou.proto.log.event.message.nano.EventProto.UrlPackage;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;

import java.util.Locale;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.business.video.log.VideoPlayLogger;
import xyz.fenverio.lolita.business.video.viewproxy.VideoPlayerViewProxy;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;

public class VideoPlayerPresenter extends BasePresenter<VideoPlayerViewProxy>
        implements IWidgetViewController.OnGestureHappenedListener {

    private Feed mFeed;
    public VideoPlayerTopBarPresenter mTopBarPresenter;
    private int mInnerItemPosition;
    private float mRealRatio;
    private int mTabId;

    /**
     * Reads the feed, view and durations from PlayerManager rather than from mFeed, so its logs
     * describe whatever the manager holds when the callback fires; only mTabId comes from this
     * presenter. It takes effect once play or replay assigns it to playerListener.
     */
    private KwaiPlayerListenerAdapter mVideoPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String reason1) {
            Feed feed = PlayerManager.getInstance().feed;
            // The completion show event is skipped when the manager holds no feed.
            if (feed != null) {
                // 视频结束曝光
                ((ShowEventLogger) ((ShowEventLogger) ((ShowEventLogger) KwaiEvent.getIns().legacy().showEvent()
                        .elementPackageName("play_completed_show")
                        .elementPackageType(1)
                        .elementPackageAction2("VIDEO_FINISH")
                        .urlPackagePage(30180))
                        .urlPackageParams(VideoPlayLogger.buildUrlParams(feed, mTabId)))
                        .contentPackage(VideoPlayLogger.buildContentPackage(feed)))
                        .log();
            }
        }

        @Override
        public final void onRelease(String reason) {
            Feed feed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> playerView = PlayerManager.getInstance().playerView;
            // Puts the shared view back to READY_TO_PLAY after release, when one is still
            // attached.
            if (playerView != null) {
                playerView.setState(State.READY_TO_PLAY);
            }

            // 视频播放行为日志
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;
            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId
                            + " playDuration:" + playDuration
                            + " loadingDuration:" + loadingDuration
                            + " duration:" + feed.getPhoto().duration
            );

            int tabId = mTabId;
            UrlPackage urlPackage = new UrlPackage();
            urlPackage.category = 4;
            urlPackage.page = 30180;
            urlPackage.url = String.format(
                    Locale.ENGLISH,
                    "ks://hot//single_feed/%d",
                    tabId);
            // Shares the parameter string used by the click and show events.
            urlPackage.params = VideoPlayLogger.buildUrlParams(feed, tabId);
            // The duration stays 0 when the photo's duration is not a decimal long, such as an
            // empty string or "12.5". The exception is printed and the stat event is still logged.
            long duration = 0;
            try {
                duration = Long.parseLong(feed.getPhoto().duration);
            } catch (Exception e) {
                e.printStackTrace();
            }
            KwaiEvent.getIns().legacy().videoStatEvent()
                    .mediaType(1)
                    .duration(duration)
                    .bufferDuration(loadingDuration)
                    .playedDuration(playDuration)
                    .playUrl(String.valueOf(ImageUrls.getUri(feed)))
                    .sPhotoId(feed.getPhoto().photoId)
                    .urlPackage(urlPackage)
                    .log();
        }
    };

    /**
     * Only stores its arguments; all view work waits for onCreate.
     */
    public VideoPlayerPresenter(VideoPlayerViewProxy view, Feed feed, int tabId,
            int innerItemPosition,
            VideoPlayerTopBarPresenter topBarPresenter) {
        super(view);

        mFeed = feed;
        mTabId = tabId;
        mInnerItemPosition = innerItemPosition;
        mTopBarPresenter = topBarPresenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Feed feed = this.mFeed;
        // Casting width to float makes this a float division, so 720 by 1280 gives 0.5625 instead
        // of the integer 0. A zero height gives Infinity or NaN.
        this.mRealRatio = (float) feed.getPhoto().width / feed.getPhoto().height;

        mView.mView.setTextureAreaFitRatio(mRealRatio);
        mView.mView.setEnableScaleTextureArea(true);
        KwaiPlayerView androidView = this.mView.getAndroidView();
        Feed.Photo photo = this.mFeed.getPhoto();
        ImageLoadMetrics imageLoadMetrics = new ImageLoadMetrics(this.mInnerItemPosition);
        // The cover gets the inverse ratio, height over width, so 0.5625 becomes about 1.78. The
        // one metrics object is shared by the load listener and the real-show listener.
        androidView.loadCoverImg(
                ImageUrls.getUrl(photo.thumbnail),
                1f / this.mRealRatio, // 播放器控件的宽高比
                new ImageMetricsListener(imageLoadMetrics),
                new RealShowControllerListener(
                        this.mFeed,
                        imageLoadMetrics,
                        this.mTabId
                )
        );
        androidView.loadBackgroundImg(ImageUrls.getUrl(photo.thumbnail));
        androidView.changeTotalDurationText(DurationFormatter.format(photo.duration));

        // if is current photo, immediately play.
        if (photo.photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
            // Reached only when this photo is the manager's current one. A play click is logged
            // only if it is already playing, and the current playback is handed this view either
            // way.
            if (PlayerManager.getInstance().isPlaying()) {
                // already playing.
                VideoPlayLogger.logPlayClick(mTabId, mFeed);
            }
            PlayerManager.getInstance().playCurrentWithSurface(androidView, false);
        } else {
            // Another photo is current, so the shared player is released and this view shows
            // READY_TO_PLAY.
            PlayerManager.getInstance().releasePlayer();
            androidView.setState(State.READY_TO_PLAY);
        }
    }

    @Override
    public void onPlayClick() {
        KwaiPlayerView androidView = this.mView.getAndroidView();
        // Releasing first when another photo is current means the readiness check below sees the
        // player after that release.
        if (!this.mFeed.getPhoto().photoId
                .equals(PlayerManager.getInstance().getCurrentPhotoId())) {
            PlayerManager.getInstance().releasePlayer();
        }
        // A ready player continues the current photo and logs RESUME_PLAY. Otherwise the plain
        // play click is logged and this feed is started through play.
        if (PlayerManager.getInstance().isPlayerReady()) {
            ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                    .elementPackageName("video_play_detail_photo_resume")
                    .elementPackageType(1)
                    .elementPackageAction2("RESUME_PLAY")
                    .urlPackagePage(30180))
                    .urlPackageParams(VideoPlayLogger.buildUrlParams(mFeed, mTabId)))
                    .contentPackage(VideoPlayLogger.buildContentPackage(mFeed)))
                    .log();
            PlayerManager.getInstance().playCurrentWithSurface(androidView, false);
        } else {
            VideoPlayLogger.logPlayClick(mTabId, mFeed);
            PlayerManager.getInstance().play(mFeed, androidView);
        }
        // Set after both branches, so the release and completion of this playback report through
        // this presenter's adapter and tab id.
        PlayerManager.getInstance().playerListener = mVideoPlayerEventAdapter;
    }

    @Override
    public void onPauseClick() {
        // Pauses before logging, and logs the pause click whatever the pause did.
        PlayerManager.getInstance().pause(false);
        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("video_play_detail_photo_pause")
                .elementPackageType(1)
                .elementPackageAction2("PAUSE_PLAY")
                .urlPackagePage(30180))
                .urlPackageParams(VideoPlayLogger.buildUrlParams(mFeed, mTabId)))
                .contentPackage(VideoPlayLogger.buildContentPackage(mFeed)))
                .log();
    }

    @Override
    public void onRetryClick() {
        // Restarts this feed without logging a click and without setting playerListener, so
        // whatever listener is already set stays in place.
        KwaiPlayerView androidView = this.mView.getAndroidView();
        PlayerManager.getInstance().play(mFeed, androidView);
    }

    @Override
    public void onReplayClick() {
        KwaiPlayerView androidView = this.mView.getAndroidView();
        // When rePlayCurrent returns false, this feed is played again through play with the false
        // flag. The replay click is logged in both cases, with action PLAY_PHOTO.
        if (!PlayerManager.getInstance().rePlayCurrent(androidView, false)) {
            // can not replay, try play again
            PlayerManager.getInstance().play(mFeed, androidView, false);
        }
        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("video_play_detail_photo_replay")
                .elementPackageType(1)
                .elementPackageAction2("PLAY_PHOTO")
                .urlPackagePage(30180))
                .urlPackageParams(VideoPlayLogger.buildUrlParams(mFeed, mTabId)))
                .contentPackage(VideoPlayLogger.buildContentPackage(mFeed)))
                .log();
        // As in onPlayClick, the adapter is assigned after playback is started.
        PlayerManager.getInstance().playerListener = mVideoPlayerEventAdapter;
    }

    @Override
    public void onScreenCleared() {

    }

    @Override
    public void onJustClickClearScreen() {
        // Only changes the view's state to READY_TO_PAUSE; PlayerManager is not called.
        mView.getAndroidView().setState(State.READY_TO_PAUSE);
    }

    @Override
    public void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode) {
        // Returns without logging when there is no attached activity or it is finishing, because
        // the back press below needs a live activity.
        if (this.getAttachActivity() == null || this.getAttachActivity().isFinishing()) {
            return;
        }

        ((ClickEventLogger) ((ClickEventLogger) ((ClickEventLogger) KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("video_play_detail_phone_full_screen")
                .elementPackageType(1)
                .elementPackageAction2("CLICK_FULL_SCREEN")
                .urlPackagePage(30180))
                .urlPackageParams(VideoPlayLogger.buildUrlParams(mFeed, mTabId)))
                .contentPackage(VideoPlayLogger.buildContentPackage(mFeed)))
                .log();
        // The mode change is carried out by pressing back on the attached activity, after the
        // full-screen click is logged.
        this.getAttachActivity().onBackPressed();
    }
}
