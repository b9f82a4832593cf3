/*
 * Drives a video player's overlay controls: it inflates a layout chosen by the player's resource
 * supplier, looks up each control by id, and shows or hides them to match a playback State. Calls
 * must run in order: attachToPlayerView, inflateWidgetView, findViewsBySupplier, initViews, then
 * initListener, because each step reads fields the previous one filled. After that, setState is
 * the single entry point for visibility changes, and updateShowState maps each state to one show
 * method. In the READY_TO_PAUSE state a delayed task on mHandler hides the controls. Dragging the
 * seek bar pauses that task, and releasing it reposts the task.
 */
package com.kwai.android.widget.support.playerview.controller;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kwai.android.widget.R;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.playerview.base.BaseViewController;
import com.kwai.android.widget.support.playerview.supplier.IWidgetResourceSupplier;
import com.kwai.android.widget.support.seekbar.KwaiSeekBar;

import java.util.concurrent.TimeUnit;

public class DefaultWidgetViewController extends BaseViewController implements SeekBar.OnSeekBarChangeListener,
    IWidgetViewController {
  private static final String TAG = "DefaultViewController";
  /**
   * Posts to the Looper of the thread that creates the controller, so the delayed hide task runs
   * on that thread.
   */
  protected Handler mHandler = new Handler();
  protected View mPlayBtn;
  protected View mPauseBtn;
  protected View mReplayBtn;
  protected View mRetryBtn;
  protected KwaiSeekBar mSeekBarView;

  protected ImageView mChangeModeBtn;
  protected ViewGroup mBottomBarContainer;
  protected KwaiSeekBar mBottomProgressBar;
  protected TextView mPositionPauseTv;
  protected TextView mTotalDurationInPlayBtnTv;
  protected TextView mTotalDurationTv;
  protected View mLoading;
  protected View mWidgetRootView;


  protected OnGestureHappenedListener mOnGestureHappenedListener;
  protected OnStateChangeListener mOnStateChangeListener;
  protected SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;

  /**
   * Holds the scheduled auto-hide so a seek gesture can remove it from the handler and post it
   * again later; null when nothing is scheduled or after it has run.
   */
  private PendingTask mPendingTask;

  protected State mState = State.UNKNOWN;
  protected IWidgetResourceSupplier mResourceSupplier;
  /**
   * Default of 3000 ms; delayClear reads it on each call, so a new value from setDelayHideTimeout
   * applies to the next scheduled hide.
   */
  protected long mDelayHideTimeout = TimeUnit.SECONDS.toMillis(3);//delay to hide show things

  @Override
  public void attachToPlayerView(KwaiPlayerView playerView) {
    // Stored before delegating because inflateWidgetView and findViewsBySupplier read
    // mResourceSupplier and would throw a NullPointerException if it were still unset.
    mResourceSupplier = playerView.getWidgetResourceSupplier();
    super.attachToPlayerView(playerView);
  }

  @Override
  public void detachFromPlayerView(KwaiPlayerView playerView) {
    // Null when inflateWidgetView never ran, so there is nothing to remove.
    if (mWidgetRootView != null) {
      playerView.removeView(mWidgetRootView);
    }
    super.detachFromPlayerView(playerView);
  }

  @Override
  public void inflateWidgetView() {
    // Inflated with attachToRoot false so the layout params come from the player view, then added
    // explicitly on the next line.
    mWidgetRootView = LayoutInflater.from(mPlayerView.getContext())
        .inflate(mResourceSupplier.getLayoutResId(), mPlayerView, false);
    mPlayerView.addView(mWidgetRootView);
  }

  @Override
  public void findViewsBySupplier(KwaiPlayerView playerView) {
    super.findViewsBySupplier(playerView);
    // Any id the layout lacks yields null; every later use of these fields checks for null, so a
    // layout may leave out any of these controls.
    mPlayBtn = playerView.findViewById(mResourceSupplier.getPlayBtnResId());
    mPauseBtn = playerView.findViewById(mResourceSupplier.getPauseBtnResId());
    mReplayBtn = playerView.findViewById(mResourceSupplier.getReplayBtnResId());
    mRetryBtn = playerView.findViewById(mResourceSupplier.getRetryBtnResId());
    mLoading = playerView.findViewById(mResourceSupplier.getLoadingResId());
    mSeekBarView = playerView.findViewById(mResourceSupplier.getSeekBarResId());
    mTotalDurationTv = playerView.findViewById(mResourceSupplier.getTotalTimeResId());
    mTotalDurationInPlayBtnTv = playerView.findViewById(
        mResourceSupplier.getTotalTimeInPlayBtnResIdd());
    mPositionPauseTv = playerView.findViewById(mResourceSupplier.getPlayTimeForPauseBtnResId());

    mChangeModeBtn = playerView.findViewById(mResourceSupplier.getChangeModeBtnResId());
    mBottomBarContainer = playerView.findViewById(
        mResourceSupplier.getVideoBottomBarContainerResId());
    mBottomProgressBar = playerView.findViewById(
        mResourceSupplier.getVideoBottomProgressBarResId());
  }

  @Override
  public void initViews() {
    super.initViews();
    refreshChangeModeBtn();
    initSeekBarState();
  }

  /**
   * Reads the current screen mode on each call, so it must be called again after the mode changes
   * for the icon to follow.
   */
  protected void refreshChangeModeBtn() {
    KwaiPlayerView.ScreenMode screenMode = mPlayerView.getScreenMode();
    if (mChangeModeBtn == null) {
      return;
    }

    if (screenMode == KwaiPlayerView.ScreenMode.PREVIEW) {
      mChangeModeBtn.setVisibility(View.VISIBLE);
      mChangeModeBtn.setImageResource(R.drawable.ic_video_enlarge_btn);
    } else if (screenMode == KwaiPlayerView.ScreenMode.HORIZONTAL_FULLSCREEN) {
      mChangeModeBtn.setVisibility(View.VISIBLE);
      mChangeModeBtn.setImageResource(R.drawable.ic_video_narrow_btn);
    } else if (screenMode == KwaiPlayerView.ScreenMode.VERTICAL_FULLSCREEN) {//无论竖屏,小窗,都不显示
      mChangeModeBtn.setVisibility(View.GONE);
    } else {//默认都不显示
      mChangeModeBtn.setVisibility(View.GONE);
    }
  }

  protected void initSeekBarState() {
    KwaiPlayerView.ScreenMode screenMode = mPlayerView.getScreenMode();
    if (mSeekBarView == null) {
      return;
    }

    // Both fullscreen modes turn interception support off; every other mode, including PREVIEW and
    // unknown ones, turns it on.
    if (screenMode == KwaiPlayerView.ScreenMode.HORIZONTAL_FULLSCREEN) {
      mSeekBarView.setSupportIntercept(false);
    } else if (screenMode == KwaiPlayerView.ScreenMode.VERTICAL_FULLSCREEN) {
      mSeekBarView.setSupportIntercept(false);
    } else {
      mSeekBarView.setSupportIntercept(true);
    }

    //控制commonBar不处理滑动
    if (mBottomProgressBar != null) {
      mBottomProgressBar.setDisAllowIntercept(true);
    }

  }


  @SuppressLint("ClickableViewAccessibility")
  @Override
  public void initListener() {
    super.initListener();
    // Routes the seek bar's callbacks through this class so the bottom progress bar can mirror
    // them before they are forwarded.
    if (mSeekBarView != null) {
      mSeekBarView.setOnSeekBarChangeListener(this);
    }
    if (mPlayBtn != null) {
      // Each click is dropped silently when no gesture listener has been set.
      mPlayBtn.setOnClickListener(v -> {
        if (mOnGestureHappenedListener != null) {
          mOnGestureHappenedListener.onPlayClick();
        }
      });
    }
    if (mPauseBtn != null) {
      mPauseBtn.setOnClickListener(v -> {
        if (mOnGestureHappenedListener != null) {
          mOnGestureHappenedListener.onPauseClick();
        }
      });
    }
    if (mReplayBtn != null) {
      mReplayBtn.setOnClickListener(v -> {
        if (mOnGestureHappenedListener != null) {
          mOnGestureHappenedListener.onReplayClick();
        }
      });
    }
    if (mRetryBtn != null) {
      mRetryBtn.setOnClickListener(v -> {
        if (mOnGestureHappenedListener != null) {
          mOnGestureHappenedListener.onRetryClick();
        }
      });
    }
    if (mChangeModeBtn != null) {
      mChangeModeBtn.setOnClickListener(v -> {
        if (mOnGestureHappenedListener != null) {
          // Passes the mode at click time, so the listener sees the mode being left, not the
          // target mode.
          mOnGestureHappenedListener.onChangeModeClick(mPlayerView.getScreenMode());
        }
      });
    }

    if (mSeekBarView != null) {
      mSeekBarView.setOnSeekBarGestureListener(new KwaiSeekBar.OnSeekBarGestureListener() {
        @Override
        public void onStartGesture(SeekBar seekBar) {
          // Removes the pending auto-hide while the user drags, so the controls don't disappear
          // mid-seek.
          stopPendingTask();
        }

        @Override
        public void onStopGesture(SeekBar seekBar) {
          // Reposts the same task with its full original delay, so the 3-second countdown restarts
          // from zero after release; does nothing if no task is pending.
          runPendingTask();
        }
      });
    }

    mPlayerView.setOnClickListener(v -> {
      if (mOnGestureHappenedListener == null) {
        return;
      }
      // A missing view counts as not visible. The tap reports a clear-screen gesture only when
      // none of these five controls is showing; a tap over the play button, for example, is
      // ignored here.
      if ((mPlayBtn == null ? View.INVISIBLE : mPlayBtn.getVisibility()) != View.VISIBLE
          && (mLoading == null ? View.INVISIBLE : mLoading.getVisibility()) != View.VISIBLE
          && (mPauseBtn == null ? View.INVISIBLE : mPauseBtn.getVisibility()) != View.VISIBLE
          && (mRetryBtn == null ? View.INVISIBLE : mRetryBtn.getVisibility()) != View.VISIBLE
          && (mReplayBtn == null ? View.INVISIBLE : mReplayBtn.getVisibility()) != View.VISIBLE) {
        mOnGestureHappenedListener.onJustClickClearScreen();
      }
    });
  }

  @Override
  public void setState(State state) {
    Log.d(TAG, "setState: " + state + ", old state = " + mState + ", " + hashCode());
    // A null state is stored and applied as UNKNOWN, which takes the default branch of
    // updateShowState.
    if (state == null) {
      state = State.UNKNOWN;
    }
    // The listener fires only on a real change, but updateShowState below always runs, so setting
    // READY_TO_PAUSE twice restarts the hide timer.
    if (mState != state) {
      mState = state;
      if (mOnStateChangeListener != null) {
        mOnStateChangeListener.onStateChange(state);
      }
    }
    updateShowState(state);
  }

  @Override
  public State getState() {
    return mState;
  }

  @Override
  public void setDelayHideTimeout(long delayHideTimeout) {
    mDelayHideTimeout = delayHideTimeout;
  }

  /**
   * The connection rule of state and view, you can change it
   *
   * @param state the state to transform
   */
  protected void updateShowState(State state) {
    // Every branch except CLEAR cancels any pending hide first; only READY_TO_PAUSE schedules a
    // new one.
    switch (state) {
      case READY_TO_PLAY:
        showPlayBtn();
        break;
      case READY_TO_REPLAY:
        showReplayBtn();
        break;
      case READY_TO_RETRY:
        showRetryBtn();
        break;
      case LOADING:
        showLoading();
        break;
      case PAUSING:
        showPausing();
        break;
      case READY_TO_PAUSE:
        showPauseBtn();
        break;
      case CLEAR:
        clear();
        break;
      default:
        // UNKNOWN and any other state only cancel the timer and leave every view's visibility as
        // it was.
        cancelDelay();
        break;
    }
  }

  protected void showPlayBtn() {
    cancelDelay();
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.VISIBLE);

    // Cover and last-frame views come from the base class and are used without null checks, so
    // they must exist before any state is set.
    mCoverImageView.setVisibility(View.VISIBLE);
    mLastFrameView.setVisibility(View.INVISIBLE);
    if (mTotalDurationInPlayBtnTv != null)
      mTotalDurationInPlayBtnTv.setVisibility(View.VISIBLE);
    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);
    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }
  }

  protected void showReplayBtn() {
    cancelDelay();
    mLastFrameView.setVisibility(View.VISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.VISIBLE);

    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.INVISIBLE);
    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }

    // Rewinds both progress bars to 0 so a replay starts from an empty bar.
    updateSeekBar(0);
  }

  protected void showRetryBtn() {
    cancelDelay();
    mLastFrameView.setVisibility(View.VISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.VISIBLE);

    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);

    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows only the spinner and hides the cover, last frame, every button, the bottom bar container
   * and the thin progress bar.
   */
  protected void showLoading() {
    cancelDelay();
    if (mLoading != null)
      mLoading.setVisibility(View.VISIBLE);

    mLastFrameView.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);

    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Paused state shows the play button over the last frame and keeps the thin bottom progress bar
   * visible while the full bottom bar container stays hidden.
   */
  protected void showPausing() {
    cancelDelay();
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.VISIBLE);

    mLastFrameView.setVisibility(View.VISIBLE);
    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.VISIBLE);
    }

    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);
    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Shows the pause button with the full bottom bar, then schedules delayClear so these controls
   * hide themselves after mDelayHideTimeout.
   */
  protected void showPauseBtn() {
    cancelDelay();
    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.VISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.VISIBLE);
    }

    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.INVISIBLE);
    }

    mLastFrameView.setVisibility(View.INVISIBLE);
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.INVISIBLE);

    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);

    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);

    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);

    delayClear();
  }

  protected void delayClear() {
    // The task goes through setState rather than calling clear directly, so the state listener
    // sees CLEAR and mState stays in step.
    addPendingTask(() -> {
      setState(State.CLEAR);
    }, mDelayHideTimeout);
  }

  /**
   * Hides every control except the thin bottom progress bar, which stays visible so position is
   * still shown, then tells the gesture listener.
   */
  protected void clear() {
    mLastFrameView.setVisibility(View.INVISIBLE);
    if (mReplayBtn != null)
      mReplayBtn.setVisibility(View.INVISIBLE);

    mCoverImageView.setVisibility(View.INVISIBLE);
    if (mRetryBtn != null)
      mRetryBtn.setVisibility(View.INVISIBLE);
    if (mPlayBtn != null)
      mPlayBtn.setVisibility(View.INVISIBLE);
    if (mLoading != null)
      mLoading.setVisibility(View.INVISIBLE);
    if (mPauseBtn != null)
      mPauseBtn.setVisibility(View.INVISIBLE);

    if (mBottomBarContainer != null) {
      mBottomBarContainer.setVisibility(View.INVISIBLE);
    }

    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setVisibility(View.INVISIBLE);
    }

    if (mBottomProgressBar != null) {
      mBottomProgressBar.setVisibility(View.VISIBLE);
    }

    if (mOnGestureHappenedListener != null) {
      mOnGestureHappenedListener.onScreenCleared();
    }
  }



  @Override
  public void changeTotalDurationText(String text) {
    if (mTotalDurationTv != null) {
      mTotalDurationTv.setText(text);
    }
    if (mTotalDurationInPlayBtnTv != null) {
      mTotalDurationInPlayBtnTv.setText(text);
    }
  }

  @Override
  public void changeCurrentPositionText(String text) {
    if (mPositionPauseTv != null) {
      mPositionPauseTv.setText(text);
    }
  }

  @Override
  public void seek(int progress) {
    updateSeekBar(progress);
  }

  protected void updateSeekBar(int progress) {
    // setProgress with an animate flag exists from API 24; older versions jump to the new value
    // without animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      if (mSeekBarView != null) {
        mSeekBarView.setProgress(progress, true);
      }
      if (mBottomProgressBar != null)
        mBottomProgressBar.setProgress(progress, true);
    } else {
      if (mSeekBarView != null)
        mSeekBarView.setProgress(progress);
      if (mBottomProgressBar != null)
        mBottomProgressBar.setProgress(progress);
    }
  }

  @Override
  public void setGestureHappenedListener(OnGestureHappenedListener listener) {
    mOnGestureHappenedListener = listener;
  }

  @Override
  public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
    mOnSeekBarChangeListener = listener;
  }

  @Override
  public void setStateChangeListener(OnStateChangeListener listener) {
    mOnStateChangeListener = listener;
  }

  @Override
  public void onNestedScrollOffsetChange(int scrollY) {
    // Grows the video area by the scroll's share of the player height and shifts it up by half the
    // scroll. For example, height 600 and scrollY 300 give scale 1.5 and translationY -150;
    // scrollY 0 gives scale 1.0 and no shift. The integer division truncates toward zero, so
    // scrollY 301 also gives -150.
    float scale = (scrollY * 1.0F) / mPlayerView.getHeight() + 1.0F;
    int translationY = -scrollY / 2;
    mTextureArea.setScaleX(scale);
    mTextureArea.setScaleY(scale);
    mTextureArea.setTranslationY(translationY);

    // The background is scaled only vertically, while the video area is scaled on both axes.
    mBackgroundImageView.setScaleY(scale);
    mBackgroundImageView.setTranslationY(translationY);
    // The overlay buttons are moved by the same offset so they stay over the video, but they are
    // not scaled.
    if (mPlayBtn != null) {
      mPlayBtn.setTranslationY(translationY);
    }
    if (mLoading != null) {
      mLoading.setTranslationY(translationY);
    }
    if (mPauseBtn != null) {
      mPauseBtn.setTranslationY(translationY);
    }
    if (mReplayBtn != null) {
      mReplayBtn.setTranslationY(translationY);
    }
    if (mRetryBtn != null) {
      mRetryBtn.setTranslationY(translationY);
    }
  }

  @Override
  public void setStrongIntercept(boolean strongIntercept) {
    // Overrides the mode-based value set in initSeekBarState until initViews runs again.
    if (mSeekBarView != null) {
      mSeekBarView.setSupportIntercept(strongIntercept);
    }
  }

  @Override
  public void cancelDelay() {
    // Unlike stopPendingTask, this also drops the task reference, so a later seek-gesture release
    // has nothing to repost.
    stopPendingTask();
    mPendingTask = null;
  }

  private void addPendingTask(Runnable task, long delay) {
    // Passing null removes every callback and message on this handler, so at most one hide task is
    // queued at a time.
    mHandler.removeCallbacksAndMessages(null);
    mPendingTask = new PendingTask(task, delay) {
      @Override
      public void run() {
        super.run();
        // Clears the reference after the hide has run so a later gesture release does not run it a
        // second time.
        mPendingTask = null;
      }
    };
    mHandler.postDelayed(mPendingTask, delay);
  }

  private void stopPendingTask() {
    // Keeps mPendingTask so runPendingTask can post it again after the gesture.
    mHandler.removeCallbacksAndMessages(null);
  }

  private void runPendingTask() {
    if (mPendingTask != null) {
      mHandler.postDelayed(mPendingTask, mPendingTask.mDelayMillis);
    }
  }

  /**
   * Wraps a task together with its delay, so a task removed from the handler can be posted again
   * with the same delay.
   */
  static class PendingTask implements Runnable {
    private Runnable mRunnable;
    private long mDelayMillis;

    private PendingTask(Runnable runnable, long delayMillis) {
      mRunnable = runnable;
      mDelayMillis = delayMillis;
    }

    @Override
    public void run() {
      mRunnable.run();
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (mBottomProgressBar != null) {
      // Mirrors every progress change, whether from the user or set in code, onto the thin bottom
      // bar before forwarding it to the external listener.
      mBottomProgressBar.setProgress(progress);
    }
    if (mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    if (mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (mOnSeekBarChangeListener != null) {
      mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
    }
  }
}
