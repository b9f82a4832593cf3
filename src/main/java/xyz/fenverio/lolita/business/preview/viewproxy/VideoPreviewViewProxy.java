/*
 * Wraps the video player view for the preview screen. It finds the player view inside the proxy's
 * root view and sets a resource supplier that returns -1 for several built-in controls. It
 * forwards the player view's gesture callbacks to VideoPreviewPresenter. Play and replay use the
 * presenter's public player directly, so those gestures assume the presenter's onCreate has built
 * it.
 */
package xyz.fenverio.lolita.business.preview.viewproxy;

import android.view.View;

import cn.elnenia.android.lib.activity.BaseActivity;
import cn.elnenia.android.lib.mvp.ViewProxy;

import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.SimpleGestureHappenedAdapter;
import com.kwai.android.widget.support.playerview.supplier.DefaultWidgetResourceSupplier;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.preview.presenter.VideoPreviewPresenter;

public class VideoPreviewViewProxy extends ViewProxy<VideoPreviewPresenter, View> {

    /**
     * Set in findViews; initObjects and setListener dereference it, so findViews must run first.
     */
    public KwaiPlayerView<KwaiPlayerTexture> mPlayerView;

    public VideoPreviewViewProxy(BaseActivity baseActivity, int resId) {
        super(baseActivity, resId);
    }

    @Override
    public void findViews() {
        super.findViews();

        // Raw-type cast, so the texture type parameter is assumed rather than checked.
        mPlayerView = (KwaiPlayerView) findViewById(R.id.preview_video_player_view);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        mPlayerView.setEnableScaleTextureArea(false);

        mPlayerView.setWidgetResourceSupplier(new HiddenWidgetResourceSupplier());
    }

    public final void reloadLastFrame() {

        // Shows the texture's current frame as a still image; the presenter calls this after a
        // seek and at completion.
        mPlayerView.loadLastFrameImg(mPlayerView.getTexture().getBitmap());
    }

    @Override
    public void setListener() {
        super.setListener();

        mPlayerView.setGestureHappenedListener(new SimpleGestureHappenedAdapter() {

            @Override
            public final void onPauseClick() {
                // Pausing goes through the presenter's null-guarded method, while play and replay
                // use the player directly.
                mPresenter.pausePlayback();
            }

            @Override
            public final void onPlayClick() {
                mPresenter.mPlayer.start();
            }

            @Override
            public final void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode) {

            }

            @Override
            public final void onJustClickClearScreen() {
                // A tap that clears the screen also pauses playback.
                mPresenter.pausePlayback();
            }

            @Override
            public final void onRetryClick() {

            }

            @Override
            public final void onReplayClick() {

                VideoPreviewPresenter presenter = mPresenter;

                // Rewinding to 0 and then starting plays the video again from the beginning.
                presenter.mPlayer.seekTo(0L);
                presenter.mPlayer.start();
            }
        });
    }

    /**
     * Returns -1 for each listed widget resource instead of the default supplier's IDs; every
     * other resource comes from DefaultWidgetResourceSupplier.
     */
    static final class HiddenWidgetResourceSupplier extends DefaultWidgetResourceSupplier {

        @Override
        public final int getChangeModeBtnResId() {
            return -1;
        }

        @Override
        public final int getVideoBottomBarContainerResId() {
            return -1;
        }

        @Override
        public final int getTotalTimeInPlayBtnResIdd() {
            return -1;
        }

        @Override
        public final int getTotalTimeResId() {
            return -1;
        }

        @Override
        public final int getVideoBottomProgressBarResId() {
            return -1;
        }

        @Override
        public final int getSeekBarResId() {
            return -1;
        }

        @Override
        public final int getLoadingResId() {
            return -1;
        }
    }
}
