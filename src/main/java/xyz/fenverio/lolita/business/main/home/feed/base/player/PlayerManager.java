/*
 * Keeps one shared video player for feed items and drives a player view from its events. play
 * builds a player for a video feed, binds it to a view's texture and prepares it asynchronously,
 * and onPrepared then starts it. The rendering, pause, completion, error and buffering callbacks
 * set the view's state, cache the last frame, take or drop keep-screen-on and pass each event on
 * to playerListener. Seek-bar callbacks stop the bar from following progress while the user drags,
 * and seek when the drag ends. playDuration and loadingDuration add up elapsed time between start
 * and end events until onRelease clears the session.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.player;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.SeekBar;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.L;
import cn.elnenia.android.lib.utils.NetworkUtil;

import com.android.kwai.foundation.player.KwaiPlayer;
import com.android.kwai.foundation.player.KwaiPlayerTexture;
import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.toast.KwaiToast;
import com.kwai.video.ksvodplayerkit.KSVodPlayerBuilder;
import com.kwai.video.ksvodplayerkit.d;
import com.kwai.video.ksvodplayerkit.e;
import com.kwai.video.ksvodplayerkit.f;
import com.kwai.video.ksvodplayerkit.i;

import xyz.fenverio.lolita.business.R;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.screen.KeepScreenOnManager;
import xyz.fenverio.lolita.framework.data.DurationFormatter;
import xyz.fenverio.lolita.framework.data.ImageUrls;
import xyz.fenverio.lolita.framework.network.NetworkTypeHelper;

/**
 * Singleton through getInstance, so every caller shares one player, bound view and feed. It sets
 * itself as the player's callback and as the bound view's seek bar listener.
 */
public final class PlayerManager implements SeekBar.OnSeekBarChangeListener, KwaiPlayer.Listener, d.b {

  private static final String TAG = "PlayerManager";
  private static final PlayerManager sInstance = new PlayerManager();

  private KwaiPlayer player;
  /**
   * Captured from the texture on pause or completion. restoreViewState shows it again only while
   * it is non-null and not recycled.
   */
  private Bitmap lastFrame;
  /**
   * Sums the time from each onRenderingStart to the next pause, completion, error or release, and
   * is zeroed in onRelease.
   */
  public long playDuration = 0; // unit: millis
  /**
   * Sums the time from each onBufferingStart to its onBufferingEnd or release.
   */
  public long loadingDuration = 0; // unit: millis
  /**
   * elapsedRealtime stamp of the open playing stretch. 0 means no stretch is open, which
   * endPlayTimer checks.
   */
  private long playStartTime = 0; // unit: millis
  private long loadingStartTime = 0; // unit: millis

  public KwaiPlayerView<KwaiPlayerTexture> playerView;
  /**
   * Optional listener that gets each event after this class has updated the view. onRelease does
   * not clear it.
   */
  public KwaiPlayer.Listener playerListener;
  public Feed feed;
  /**
   * False while the user drags the seek bar, so onProgress stops moving the bar and
   * onProgressChanged shows the dragged time instead.
   */
  private boolean followProgress = true;

  /**
   * Set by pause(isPaused) and cleared when playback starts or the player is released. It is only
   * written here.
   */
  public boolean paused = false;

  public static PlayerManager getInstance() {
    return sInstance;
  }

  private PlayerManager() {

  }

  public final void play(Feed feed, KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView) {
    play(feed, kwaiPlayerView, true);
  }

  /**
   * Any previous player is released first, so a null view or a non-video photo leaves no player at
   * all. Otherwise it builds a player for the feed's media URI, passes the CLICK enter type and an
   * i filled with the photo id, a source label and the current time, then binds the view and
   * prepares asynchronously. A toast warns when a network is connected but it is not Wi-Fi.
   */
  public final void play(Feed feed, KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView, boolean shouldSetDetachListener) {
    if (player != null) {
      releasePlayer();
    }

    if (kwaiPlayerView == null) {
      return;
    }

    if (feed.getPhoto().type != Feed.Photo.Type.VIDEO.ordinal()) {
      return;
    }

    L.i(TAG, "play:" + feed.getPhoto().photoId +" called");
    // This must be set before events arrive, because shouldIgnoreCallback drops most events while
    // feed is null.
    PlayerManager.this.feed = feed;
    i kwaiMsg = new i();
    kwaiMsg.c = feed.getPhoto().photoId;
    kwaiMsg.b = "slide_show";
    kwaiMsg.d = System.currentTimeMillis();
    KwaiPlayer.Builder builder = new KwaiPlayer.Builder(kwaiPlayerView.getContext(), feed.getPhoto().photoId);
    KSVodPlayerBuilder.VodPlayEnterType enterType = KSVodPlayerBuilder.VodPlayEnterType.CLICK;
    builder.playerBuilder.h = enterType;
    builder.playerBuilder.g = kwaiMsg;
    player = builder
        .setUrl(String.valueOf(ImageUrls.getUri(feed)))
        .build();
    playerView = kwaiPlayerView;
    player.callback = this;
    bindSurface(kwaiPlayerView, shouldSetDetachListener);
    // Playback starts in onPrepared, which calls start unless the state is already STARTED.
    player.prepareAsync();
    paused = false;

    if (!NetworkTypeHelper.isWifiConnected(ContextProvider.getContext()) && NetworkUtil.isNetworkConnected(ContextProvider.getContext())) {
      KwaiToast.info(ContextProvider.getContext(), R.string.toast_video_play_not_in_wifi).show();
    }
  }

  /**
   * Rebuilds a newly bound view's state from the player. Checks run in this order: paused, ended,
   * stopped-or-error, buffering, corePlayer.b(), not available. The first match wins, and if none
   * matches the view keeps its state. A paused player shows the cached frame with PAUSING, or
   * READY_TO_PLAY when no usable frame exists.
   */
  private void restoreViewState(KwaiPlayerView kwaiPlayerView) {
    if (player == null || kwaiPlayerView == null) {
      return;
    }

    if (player.isPaused()) {
      if (lastFrame != null && !lastFrame.isRecycled()) {
        kwaiPlayerView.loadLastFrameImg(lastFrame);
      }
      if (lastFrame != null && !lastFrame.isRecycled()) {
        kwaiPlayerView.setState(State.PAUSING);
      } else {
        kwaiPlayerView.setState(State.READY_TO_PLAY);
      }
    } else if (player.isEnded()) {
      if (lastFrame != null && !lastFrame.isRecycled()) {
        kwaiPlayerView.loadLastFrameImg(lastFrame);
      }
      kwaiPlayerView.setState(State.READY_TO_REPLAY);
    } else if (player.isStoppedOrError()) {
      kwaiPlayerView.setState(State.READY_TO_RETRY);
    } else if (player.buffering) {
      if (lastFrame != null && !lastFrame.isRecycled()) {
        kwaiPlayerView.loadLastFrameImg(lastFrame);
      }
      kwaiPlayerView.setState(State.LOADING);
    } else if (player.corePlayer.b()) {
      kwaiPlayerView.setState(State.READY_TO_PAUSE);
    } else if (!player.isAvailable()) {
      kwaiPlayerView.setState(State.LOADING);
    }
    // The seek bar gets c() over d() times 100, truncated, so 15000 and 60000 give 25.
    if (!player.isEnded()) {
      kwaiPlayerView.seek((int) (player.corePlayer.c() * 100.0F / player.corePlayer.d()));
    }
  }

  /**
   * Makes kwaiPlayerView the view that every callback updates, even when it is null or no player
   * exists. If shouldSetDetachListener is set, detaching the view releases the player. Otherwise
   * any earlier detach listener is cleared so that this view cannot release it.
   */
  public final void bindSurface(KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView, boolean shouldSetDetachListener) {
    if (player != null) {
      L.i(TAG, "bindNewSurface:" + player.playerKey +" called");
    } else {
      L.i(TAG, "bindNewSurface:" + "null " +" called");
    }

    playerView = kwaiPlayerView;
    if (player != null) {
      // When corePlayer.b() is true, the new view takes keep-screen-on straight away.
      if (player.corePlayer.b()) {
        KeepScreenOnManager.getInstance().acquire(playerView);
      }
      player.callback = this;
    }
    if (kwaiPlayerView != null) {
      kwaiPlayerView.getTexture().setAspectRatio(3);
      kwaiPlayerView.getTexture().bindPlayer(player);
      if (shouldSetDetachListener) {
        kwaiPlayerView.setOnDetachedListener(this::releasePlayer);
      } else {
        kwaiPlayerView.setOnDetachedListener(null);
      }
      restoreViewState(kwaiPlayerView);
      bindSeekBar(kwaiPlayerView);
    }
  }

  /**
   * Stops the current view from releasing the player when it detaches.
   */
  public final void clearDetachListener() {
    if (playerView == null) {
      return;
    }
    playerView.setOnDetachedListener(null);
  }

  private void bindSeekBar(KwaiPlayerView kwaiPlayerView) {
    if (kwaiPlayerView != null) {
      kwaiPlayerView.setSeekBarChangeListener(this);
    }
  }

  /**
   * Resumes the existing player without rebinding a view. Returns false when either the player or
   * the feed is missing.
   */
  public final boolean playCurrent() {
    if (player != null && feed != null) {
      L.i(TAG, "playCurrent:" + player.playerKey + " called");
      player.start();
      paused = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Restarts from position 0 on a new view, rebinds it and shows LOADING unless isPlayerBusy.
   * Unlike playCurrent, it only needs a player and not a feed.
   */
  public final boolean rePlayCurrent(KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView, boolean shouldSetDetachListener) {
    if (player != null) {
      L.i(TAG, "rePlayCurrent:" + player.playerKey + " with newSurface called");
      player.start();
      player.seekTo(0);
      bindSurface(kwaiPlayerView, shouldSetDetachListener);
      showLoadingState();
      paused = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Like rePlayCurrent, but it keeps the current position and sets no LOADING state.
   */
  public final boolean playCurrentWithSurface(KwaiPlayerView<KwaiPlayerTexture> kwaiPlayerView, boolean shouldSetDetachListener) {
    if (player != null) {
      L.i(TAG, "playCurrent:" + player.playerKey + " with newSurface called");
      player.start();
      bindSurface(kwaiPlayerView, shouldSetDetachListener);
      paused = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * isPaused only sets the paused field. player.pause runs whenever a player exists.
   */
  public final void pause(boolean isPaused) {
    if (player != null) {
      this.paused = isPaused;
      L.i(TAG, "pause:" + player.playerKey +" called");
      player.pause();
    }
  }

  /**
   * Returns true with no player, so a missing player counts as idle.
   */
  public final boolean isPlayerIdle() {
    return player != null ? player.isPaused() : true;
  }

  public final boolean isPlayerReady() {
    return player != null ? player.isAvailable() : false;
  }

  public final boolean isPlaying() {
    return player != null ? player.corePlayer.b() : false;
  }

  public final boolean isLoading() {
    return player != null ? player.buffering : false;
  }

  public final String getCurrentPhotoId() {
    return feed != null ? feed.getPhoto().photoId : "";
  }

  /**
   * Only drops the reference here. feed, playerView and the timers are reset in onRelease.
   */
  public final void releasePlayer() {
    if (player != null) {
      L.i(TAG, "releasePlayer:" + player.playerKey + " called");
      player.release();
      player = null;
    }
  }

  @Override
  public final void onRenderingStart(String videoUrl) {
    // Keep-screen-on is taken before the ignore check, so it applies even to events that are
    // otherwise dropped.
    KeepScreenOnManager.getInstance().acquire(playerView);
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onStart:" + videoUrl);
      playerView.setState(State.READY_TO_PAUSE);
    }
    if (playerListener != null) {
      playerListener.onRenderingStart(videoUrl);
    }
    // Opens a playing stretch that endPlayTimer closes.
    playStartTime = SystemClock.elapsedRealtime();
  }

  @Override
  public final void onPause(String videoUrl) {
    KeepScreenOnManager.getInstance().release(playerView);
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onPause:" + videoUrl);
      // Kept in lastFrame so that restoreViewState can show it on a later view.
      lastFrame = playerView.getTexture().getBitmap();
      playerView.loadLastFrameImg(lastFrame);
      playerView.setState(State.PAUSING);
    }
    if (playerListener != null) {
      playerListener.onPause(videoUrl);
    }
    endPlayTimer();
  }

  @Override
  public final void onCompletion(String videoUrl) {
    KeepScreenOnManager.getInstance().release(playerView);
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onEnd:" + videoUrl);
      lastFrame = playerView.getTexture().getBitmap();
      playerView.loadLastFrameImg(lastFrame);
      playerView.setState(State.READY_TO_REPLAY);
    }
    if (playerListener != null) {
      playerListener.onCompletion(videoUrl);
    }
    endPlayTimer();
  }

  @Override
  public final void onProgress(String videoUrl, long currentPosition, long totalDuration) {
    if (shouldIgnoreCallback()) {
      return;
    }
    // Skipped while the user drags, so the bar stays where the finger put it.
    if (playerView != null && followProgress) {
      // Percent of the clip, truncated: 30500 of 61000 gives 50.
      int percents = (int) (currentPosition * 100.0F / totalDuration);
      if (player != null) {
        L.i(TAG, "onProgressChanged:" + player.playerKey + " ,position:" + currentPosition + " ,duration:" + totalDuration + " ,percent:" + percents + ", " + player.corePlayer.b());
      }
      playerView.seek(percents);
      playerView.changeCurrentPositionText(DurationFormatter.format(currentPosition));
      playerView.changeTotalDurationText(DurationFormatter.format(totalDuration));
    }
    if (playerListener != null) {
      playerListener.onProgress(videoUrl, currentPosition, totalDuration);
    }
  }

  @Override
  public final void onError(String videoUrl, int what, int extra) {
    KeepScreenOnManager.getInstance().release(playerView);
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onError:" + videoUrl);
      if (player != null) {
        // stop the player and its underlying vod player
        player.handler.removeCallbacksAndMessages(null);
        player.state = KwaiPlayer.State.STOPED;
        f vodPlayer = player.corePlayer;
        // c is read and stopped while holding the lock on b_3. Its current position is passed with
        // e_3 to e.a().a before stop.
        synchronized (vodPlayer.b_3) {
          if (vodPlayer.c != null) {
            e.a().a(vodPlayer.e_3, vodPlayer.c.getCurrentPosition());
            vodPlayer.c.stop();
          }
        }
      }
      // READY_TO_RETRY is set even when no player exists.
      playerView.setState(State.READY_TO_RETRY);
    }
    if (playerListener != null) {
      playerListener.onError(videoUrl, what, extra);
    }
    endPlayTimer();
  }

  @Override
  public final void onBufferingStart(String videoUrl) {
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onLoadingStarted:" + videoUrl);
      playerView.setState(State.LOADING);
    }
    if (playerListener != null) {
      playerListener.onBufferingStart(videoUrl);
    }
    // Paired with endLoadingTimer in onBufferingEnd or onRelease.
    loadingStartTime = SystemClock.elapsedRealtime();
  }

  @Override
  public final void onBufferingEnd(String videoUrl) {
    if (shouldIgnoreCallback()) {
      return;
    }
    if (playerView != null) {
      L.i(TAG, "onLoadingEnd:" + videoUrl);
      
      // If the player is paused, ended, stopped or released when buffering ends, the view shows
      // PAUSING rather than READY_TO_PAUSE.
      if (player != null && isPlayerBusy(player)) {
        playerView.setState(State.PAUSING);
      } else {
        playerView.setState(State.READY_TO_PAUSE);
      }
    }
    if (playerListener != null) {
      playerListener.onBufferingEnd(videoUrl);
    }
    endLoadingTimer();
  }

  /**
   * Returns true for a null, paused, buffering, stopped, released, stopped-or-error or ended
   * player. showLoadingState and a() use it so they do not overwrite those states with LOADING or
   * READY_TO_PAUSE.
   */
  private static boolean isPlayerBusy(KwaiPlayer player) {
    return player == null || player.isPaused() || player.buffering || player.isStopped() || player.isReleased() ||
        player.isStoppedOrError() || player.isEnded();
  }

  @Override
  public final void onPrepared(String videoUrl) {
    // There is no ignore check here, so start runs even when feed is null.
    if (player != null && player.state != KwaiPlayer.State.STARTED) {
      L.i(TAG, "onPrepared:" + videoUrl);
      player.start();
    }
    if (playerListener != null) {
      playerListener.onPrepared(videoUrl);
    }
  }

  private boolean shouldIgnoreCallback() {
    // && binds tighter than ||, so this is true when feed is null or the existing player is
    // released. A null player with a set feed is not ignored.
    return player != null && player.isReleased() || feed == null;
  }

  @Override
  public final void onRelease(String videoUrl) {
    KeepScreenOnManager.getInstance().release(playerView);
    L.i(TAG, "onReleased:" + videoUrl);
    if (playStartTime != 0) {
      endPlayTimer();
    }
    if (loadingStartTime != 0) {
      endLoadingTimer();
    }
    if (playerListener != null) {
      playerListener.onRelease(videoUrl);
    }
    if (playerView != null) {
      playerView.setState(State.READY_TO_PLAY);
      playerView.setOnDetachedListener(null);
      playerView.loadLastFrameImg(null);
    }

    playerView = null;
    paused = false;
    player = null;
    feed = null;
    lastFrame = null;
    playStartTime = 0;
    playDuration = 0;
    loadingDuration = 0;
    loadingStartTime = 0;
  }

  /**
   * Adds the time since loadingStartTime, so a start at 1000 and an end at 1750 add 750. Unlike
   * endPlayTimer, it does not check for 0.
   */
  private void endLoadingTimer() {
    loadingDuration += SystemClock.elapsedRealtime() - loadingStartTime;
    loadingStartTime = 0;
  }

  private void endPlayTimer() {
    // Returns early when no stretch is open, so two end events in a row add the time only once.
    if (playStartTime == 0) {
      return;
    }
    playDuration += SystemClock.elapsedRealtime() - playStartTime;
    playStartTime = 0;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (player != null && !followProgress) {
      L.i(TAG, "onProgressChanged:" + player.playerKey + " ,progress:" + progress + " ,fromUser:" + fromUser);
      long targetTime = player.corePlayer.d() * progress / 100L;
      playerView.changeCurrentPositionText(DurationFormatter.format(targetTime));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
    if (player != null) {
      L.i(TAG, "onStartTrackingTouch:" + player.playerKey);
    }
    // Stops onProgress from moving the bar until the drag ends.
    followProgress = false;
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
    if (player != null) {
      L.i(TAG, "onStopTrackingTouch:" + player.playerKey);
      final long duration = player.corePlayer.d();
      final long targetTime = seekBar.getProgress() * duration / 100L;
      player.seekTo(targetTime);
      showLoadingState();
    }
    followProgress = true;
  }

  private void showLoadingState() {
    // LOADING is shown only for a running player, so a paused or ended view keeps its state.
    if (playerView != null && !isPlayerBusy(player)) {
      playerView.setState(State.LOADING);
    }
  }

  @Override
  public final void a(int msg, int extra) {
    if (msg == 10003) {
      if (playerView == null || player == null) {
        return;
      }
      State state = playerView.getState();
      if (state == State.READY_TO_PAUSE || state == State.CLEAR) {
        return;
      }
      L.i(TAG, "onVideoRenderingStartAfterSeek:" + player.playerKey + ", " + state);
      if (!isPlayerBusy(player)) {
        playerView.setState(State.READY_TO_PAUSE);
      }
    }
  }
}
