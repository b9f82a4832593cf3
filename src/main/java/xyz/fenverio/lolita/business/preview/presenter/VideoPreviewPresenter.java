/*
 * Plays a video file on the preview screen. onCreate builds a player for the path, starts
 * asynchronous preparation, binds the player to the view proxy's texture and installs a callback
 * that maps player events onto player-view states. When preparation finishes, playback starts and
 * the view is resized to screen width at the video's aspect ratio. onStop and onStart pause and
 * resume around the screen leaving the foreground, and onDestroy releases the player. mPlayer is
 * created in onCreate, so every lifecycle method after it assumes onCreate has run.
 */
package xyz.fenverio.lolita.business.preview.presenter;

import android.view.ViewGroup;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.player.KwaiPlayerListenerAdapter;
import com.kwai.android.widget.support.playerview.State;

import xyz.fenverio.lolita.business.preview.viewproxy.VideoPreviewViewProxy;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;

public class VideoPreviewPresenter extends BasePresenter<VideoPreviewViewProxy> {

    private final String mVideoPath;
    /**
     * Public so the view proxy can start and seek the player directly; null until onCreate.
     */
    public KwaiPlayer mPlayer;

    /**
     * True only while playback is paused by onStop, so onStart resumes only what onStop paused and
     * not a pause the user chose.
     */
    private boolean mPausedBySystem;

    public VideoPreviewPresenter(VideoPreviewViewProxy viewProxy, String videoPath) {
        super(viewProxy);
        this.mVideoPath = videoPath;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BaseActivity baseActivity = getAttachActivity();
        // The player builder needs the attached activity, so without one the presenter cannot
        // continue.
        if (baseActivity == null) {
            throw new IllegalStateException("presenter 尚未 attach 到 activity 中");
        }

        // TODO: 下面的逻辑放到了 Presenter 中，没有放到 ViewProxy 中是不是比较合适？

        mPlayer = new KwaiPlayer.Builder(baseActivity, mVideoPath).setUrl(mVideoPath).build();
        // Preparation is asynchronous; playback starts in onPrepared below, not here.
        mPlayer.prepareAsync();

        // 将其设置到 ViewProxy 中
        VideoPreviewViewProxy viewProxy = getView();
        KwaiPlayer player = mPlayer;

        viewProxy.mPlayerView.getTexture().setAspectRatio(3);
        viewProxy.mPlayerView.getTexture().bindPlayer(player);

        mPlayer.callback = new KwaiPlayerListenerAdapter() {

            @Override
            public final void onRenderingStart(String source) {
                // Once frames are rendering, the player view moves to the CLEAR state.
                getView().mPlayerView.setState(State.CLEAR);
            }

            @Override
            public final void onSeekComplete(String source) {
                // After a seek the view shows the paused state and redraws the last frame from the
                // texture.
                getView().mPlayerView.setState(State.PAUSING);
                getView().reloadLastFrame();
            }

            @Override
            public final void onCompletion(String source) {
                // At the end the view offers replay, which VideoPreviewViewProxy handles by
                // seeking to 0 and starting again.
                getView().mPlayerView.setState(State.READY_TO_REPLAY);
                getView().reloadLastFrame();
            }

            @Override
            public final void onPrepared(String source) {
                mPlayer.start();

                int videoWidth = mPlayer.corePlayer.c.getVideoWidth();
                int videoHeight = mPlayer.corePlayer.c.getVideoHeight();
                // Without positive dimensions the height formula below would divide by zero or
                // turn negative, so the view keeps its current size.
                if (videoWidth <= 0 || videoHeight <= 0) {
                    return;
                }

                final int screenWidth = ScreenSize.getSize()[0];

                VideoPreviewViewProxy viewProxy = mView;
                ViewGroup.LayoutParams layoutParams = viewProxy.mPlayerView.getLayoutParams();
                layoutParams.width = screenWidth;
                // Height keeps the video's ratio at screen width; for example, a 1080 px screen
                // and a 1920x1080 video give 1080 / 1920 * 1080 = 607.
                layoutParams.height = (int) (1F * screenWidth / videoWidth * videoHeight);
                viewProxy.mPlayerView.setLayoutParams(layoutParams);
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();

        // Pauses only when the core player's check passes, and marks that pause so onStart can
        // resume it.
        if (mPlayer.corePlayer.b()) {
            mPlayer.pause();
            mPausedBySystem = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mPausedBySystem) {
            mPlayer.start();
            mPausedBySystem = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The player is released first, then its callback field is cleared.
        mPlayer.release();
        mPlayer.callback = null;
    }

    public final void pausePlayback() {

        // Guarded so a call that arrives before onCreate has built the player does nothing.
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }
}
