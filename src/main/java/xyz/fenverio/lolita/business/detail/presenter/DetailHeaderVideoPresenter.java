/*
 * Drives the video player in a feed detail header through the shared PlayerManager singleton.
 * Binding works out the aspect ratio and the fit-scale flag, then loads the cover image, the
 * background image and the duration label. It then either reattaches the surface to a player
 * already on the same photo, or releases the player and starts fresh. The play, pause and replay
 * handlers call the same manager. The play and replay paths install an inner listener adapter that
 * logs completion and release statistics. Because the manager is shared, the photo id it currently
 * holds decides whether playback resumes or restarts.
 */
package xyz.fenverio.lolita.business.detail.presenter;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.event.KwaiEvent;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.detail.logging.FeedEventLogger;
import xyz.fenverio.lolita.business.detail.viewproxy.DetailHeaderVideoViewProxy;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.metrics.ImageLoadMetrics;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.ImageMetricsListener;
import xyz.fenverio.lolita.business.main.home.feed.base.listener.RealShowControllerListener;
import xyz.fenverio.lolita.business.main.home.feed.base.player.PlayerManager;
import xyz.fenverio.lolita.framework.data.DurationFormatter;

public class DetailHeaderVideoPresenter extends BaseDetailHeaderItemPresenter<DetailHeaderVideoViewProxy> {

    public DetailHeaderVideoPresenter(DetailHeaderVideoViewProxy view, Feed feed, int tabId,
                                      String source) {
        super(view, feed, tabId, source);
    }

    /**
     * Width over height of the photo. It is used as the texture fit ratio and, inverted, as the
     * cover image's height-to-width ratio.
     */
    private float mAspectRatio;
    /**
     * True when the video, drawn at mWidth, would be shorter than mMinHeight, so the texture area
     * is scaled to fit instead.
     */
    private boolean mFitScale;
    /**
     * Passed to every PlayerManager attach call. It is true only for the sources push, user_feed
     * and imessage.
     */
    private boolean mReleaseWithDetached;

    private void initData() {

        mReleaseWithDetached = "push".equals(mSource) || "user_feed".equals(mSource) || "imessage".equals(mSource); // 这个要放在 bindSurface() 前初始化

        // This is float division, so a zero height yields Infinity or NaN rather than throwing.
        mAspectRatio = (float) mFeed.getPhoto().width / (float) mFeed.getPhoto().height;

        if (getContext() != null) {
            // Cross-multiplied form of height/width < mMinHeight/mWidth, which avoids dividing.
            // For example, a 1920x1080 photo with mWidth 1080 and mMinHeight 800 gives 1,166,400 <
            // 1,536,000, so fit scaling is enabled. Without a context the flag keeps its previous
            // value.
            mFitScale = mFeed.getPhoto().height * mWidth < mFeed.getPhoto().width * mMinHeight;
        }
    }

    @Override
    protected final void onBindContent() {
        // Must run first, because every branch below reads the fields it sets.
        initData();
        if (mFitScale) {
            mView.mView.setTextureAreaFitRatio(mAspectRatio);
            mView.mView.setEnableScaleTextureArea(true);
        } else {
            mView.mView.setEnableScaleTextureArea(false);
        }

        ImageLoadMetrics metrics = new ImageLoadMetrics(0);
        mView.mView
                .loadCoverImg(mThumbnailUrlStr, 1.0f / mAspectRatio,
                        new ImageMetricsListener(metrics),
                        new RealShowControllerListener(mFeed, metrics, mTabId));
        mView.mView.loadBackgroundImg(mThumbnailUrlStr);
        mView.mView
                .changeTotalDurationText(DurationFormatter.format(mFeed.getPhoto().duration));

        // 判断是否要拼接和之前播放的同一个视频，如果是同一个视频，直接接上已经播放的部分
        if (mFeed.getPhoto().photoId.equals(PlayerManager.getInstance().getCurrentPhotoId())) {
            // A play event is logged only when the shared player is actively playing this photo; a
            // paused player is just reattached.
            if (PlayerManager.getInstance().isPlaying()) {
                FeedEventLogger.logPhotoPlayClick(mTabId, mFeed);
            }
            PlayerManager.getInstance().bindSurface(mView.mView, mReleaseWithDetached);
        } else {
            // A different photo is loaded here, so the previous player is released before
            // startPlay begins playback for this feed.
            PlayerManager.getInstance().releasePlayer();
            startPlay();
        }
    }

    public final void onReplayClick() {
        KwaiPlayerView playerView = mView.mView;
        PlayerManager.getInstance().rePlayCurrent(playerView, mReleaseWithDetached);
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_detail_photo_replay")
                .elementPackageType(1)
                .elementPackageAction(805)
                .urlPackagePage(286)
                .urlPackageParams(FeedEventLogger.buildUrlParams(mFeed, mTabId))
                .contentPackage(FeedEventLogger.buildContentPackage(mFeed))
                .log();
        // Installed after the replay so this presenter's adapter receives the completion and
        // release callbacks. It replaces whatever listener the manager held.
        PlayerManager.getInstance().playerListener = mDetailPlayerEventAdapter;
    }

    public final void onPlayClick() {
        startPlay();
    }

    private void startPlay() {
        KwaiPlayerView playerView = mView.mView;
        // Resumes only when the manager's player is ready and still holds this photo; otherwise a
        // new play of mFeed begins. Each branch logs its own click event.
        if (PlayerManager.getInstance().isPlayerReady() && mFeed.getPhoto().photoId.equals(PlayerManager
                .getInstance().getCurrentPhotoId())) {
            FeedEventLogger.logPhotoResumeClick(mTabId, mFeed);
            PlayerManager.getInstance().playCurrentWithSurface(playerView, mReleaseWithDetached);
        } else {
            FeedEventLogger.logPhotoPlayClick(mTabId, mFeed);
            PlayerManager.getInstance().play(mFeed, playerView, mReleaseWithDetached);
        }
        PlayerManager.getInstance().playerListener = mDetailPlayerEventAdapter;
    }

    public final void onPauseClick() {
        PlayerManager.getInstance().pause(false);
        KwaiEvent.getIns().legacy().clickEvent()
                .elementPackageName("single_feed_detail_photo_pause")
                .elementPackageType(1)
                .elementPackageAction(323)
                .urlPackagePage(286)
                .urlPackageParams(FeedEventLogger.buildUrlParams(mFeed, mTabId))
                .contentPackage(FeedEventLogger.buildContentPackage(mFeed))
                .log();
    }

    public final void restartPlay() {
        KwaiPlayerView playerView = mView.mView;
        // Always starts mFeed from scratch. It skips startPlay's readiness check and does not
        // install the listener.
        PlayerManager.getInstance().play(mFeed, playerView, mReleaseWithDetached);
    }

    private KwaiPlayerListenerAdapter mDetailPlayerEventAdapter = new KwaiPlayerListenerAdapter() {
        @Override
        public final void onCompletion(String tag) {
            // Reads the feed from the manager rather than mFeed, so the event names whichever
            // photo the shared player finished.
            Feed feed = PlayerManager.getInstance().feed;
            FeedEventLogger.logPlayCompletedShow(mTabId, feed);
        }

        @Override
        public final void onRelease(String tag) {
            Feed feed = PlayerManager.getInstance().feed;
            KwaiPlayerView<KwaiPlayerTexture> playerView = PlayerManager.getInstance().playerView;
            if (playerView != null) {
                // Moves the view back to READY_TO_PLAY once the player is released.
                playerView.setState(State.READY_TO_PLAY);
            }
            // The manager accumulates the play and loading durations. They are written to the
            // local log and then sent as the play statistics for that feed.
            long playDuration = PlayerManager.getInstance().playDuration;
            long loadingDuration = PlayerManager.getInstance().loadingDuration;
            L.i("onVideoRelease",
                    "feed:" + feed.getPhoto().photoId + " playDuration:" + playDuration + " loadingDuration:"
                            + loadingDuration + " duration:" + feed.getPhoto().duration);
            FeedEventLogger.logVideoPlayStat(mTabId, feed, playDuration, loadingDuration);
        }
    };
}
