/*
 * Drives the play/pause overlay and loops preview playback inside the selected crop range, using
 * four event listeners that are registered in onCreate and removed in onDestroy. Animation ticks
 * resize and move the overlay to the preview's visible bounds. Player-state events swap the
 * overlay icon, and range events store the current span. Play-time events seek back to the range
 * start when playback leaves it. On destroy, playback resumes if it was paused.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.presenter;

import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.IEventListener;
import cn.elnenia.android.lib.mvp.BasePresenter;

import com.android.kwai.foundation.lib_storage.memory.MemoryStorage;
import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.PreviewPlayer;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.TimeRange;
import xyz.fenverio.lolita.business.edit.video.panels.croptime.viewproxy.CropTimePlayPauseViewProxy;

/**
 * 播放处理
 */
public class CropTimePlayPresenter extends BasePresenter<CropTimePlayPauseViewProxy> {
    /**
     * One Rect is reused across every animation tick instead of allocating a new one per frame.
     */
    private final Rect mPreviewRect = new Rect();
    /**
     * This is set in onCreate, and every handler dereferences it, so none may run before onCreate.
     */
    public PreviewController mPreviewController;
    private TimeRange mRangeBean;

    public CropTimePlayPresenter(CropTimePlayPauseViewProxy proxy) {
        super(proxy);
    }

    /**
     * The animated value is ignored, and each tick reads the crop holder's current on-screen
     * bounds again. The cast requires the overlay's parent to be a FrameLayout.
     */
    private boolean updatePreviewRect(String event, Float value) {
        mPreviewController.cropHolder.getGlobalVisibleRect(mPreviewRect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mView.mView.getLayoutParams();
        layoutParams.width = mPreviewRect.width();
        layoutParams.height = mPreviewRect.height();
        layoutParams.setMarginStart(mPreviewRect.left);
        layoutParams.topMargin = mPreviewRect.top;
        mView.mView.setLayoutParams(layoutParams);
        return false;
    }

    private boolean updatePlayState(String event, Integer playState) {
        // state 3 means the player is playing
        boolean playing = playState == 3;
        // Repeated events with an unchanged state are ignored, so the 3-second hide timer is not
        // restarted on every event.
        if (mView.mPlaying != playing) {
            mView.mPlaying = playing;
            // Any pending hide is cancelled first, so a hide scheduled for an earlier play state
            // cannot remove the icon shown now.
            mView.mImagePlayState.removeCallbacks(mView.mHideDelay);
            if (mView.mPlaying) {
                mView.mImagePlayState.setImageResource(R.drawable.ic_video_pause_btn);
                // While playing, the pause icon shows for 3000 ms and is then hidden. The play
                // icon gets no timer and stays visible while paused.
                mView.mImagePlayState.postDelayed(mView.mHideDelay, 3000L);
            } else {
                mView.mImagePlayState.setImageResource(R.drawable.ic_video_play_btn);
            }
            mView.mImagePlayState.setVisibility(View.VISIBLE);
        }
        return false;
    }

    private boolean updateRange(String event, TimeRange rangeBean) {
        mRangeBean = rangeBean;
        return false;
    }

    private boolean onPlayTimeUpdate(String event, Double playTime) {
        // Until the first range event arrives, playback is not constrained.
        if (mRangeBean == null) {
            return false;
        }

        final PreviewPlayer player = mPreviewController.previewPlayer;
        // Both bounds are inclusive. For a range of 2.0 to 5.0, a time of 5.1 or 1.0 seeks to 2.0,
        // while 5.0 itself plays on.
        if (playTime < mRangeBean.start || playTime > mRangeBean.end) {
            // 当到了end时间时，重新回到start时间
            player.seek(mRangeBean.start);
        }

        return false;
    }

    /**
     * All four listeners are fields so the unRegister calls in onDestroy get the same instances
     * that were registered.
     */
    private IEventListener<Float> mEditModeSwitchAnimationListener =
            (event, value) ->
                    updatePreviewRect(event, value);
    private IEventListener<Integer> mEditPlayerStateListener = (event, value) ->
            updatePlayState(event, value);
    private final IEventListener<TimeRange> mRangeUpdateListener = (event, value) ->
            updateRange(event, value);
    private IEventListener<Double> mPlayTimeUpdateListener = (event, value) ->
            onPlayTimeUpdate(event, value);

    @Override
    public void onCreate() {
        super.onCreate();

        MemoryStorage.getInstance();
        mPreviewController = (PreviewController) MemoryStorage.get("CACHE_EDIT_SDK_CONTROLLER");
        EventPublish.register("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
                mEditModeSwitchAnimationListener);
        EventPublish.register("EVENT_PREVIEW_PLAY_STATE",
                mEditPlayerStateListener);
        EventPublish.register("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE",
            mPlayTimeUpdateListener);
        EventPublish.register("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE",
                mRangeUpdateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaving the crop screen restarts playback if it was paused, for example after the user
        // tapped pause here.
        if (!mPreviewController.previewPlayer.isPlaying()) {
            mPreviewController.previewPlayer.play();
        }

        EventPublish.unRegister("EVENT_EDIT_MODE_CHANGE_ANIMATION_VALUE",
                mEditModeSwitchAnimationListener);
        EventPublish.unRegister("EVENT_PREVIEW_PLAY_STATE", mEditPlayerStateListener);
        EventPublish.unRegister("EVENT_EDIT_VIDEO_PREVIEW_PLAY_TIME_UPDATE", mPlayTimeUpdateListener);
        EventPublish.unRegister("EVENT_EDIT_VIDEO_CROP_TIME_LINE_UPDATE",
                mRangeUpdateListener);
    }
}
