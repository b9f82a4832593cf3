/*
 * Supplies empty bodies for seven OnGestureHappenedListener callbacks; being abstract, it is used
 * only through a subclass, which can then be passed to setGestureHappenedListener on
 * KwaiPlayerView.
 */
package com.kwai.android.widget.support.playerview;

import com.kwai.android.widget.support.playerview.controller.IWidgetViewController;

/**
 * 其实是{@link IWidgetViewController.OnGestureHappenedListener}的实现类。 实现是为了只需要要覆写自己需要的方法。
 */
public abstract class SimpleGestureHappenedAdapter implements IWidgetViewController.OnGestureHappenedListener {


  @Override
  public void onReplayClick() {
  }

  @Override
  public void onPlayClick() {
  }

  @Override
  public void onPauseClick() {
  }

  @Override
  public void onRetryClick() {
  }

  @Override
  public void onJustClickClearScreen() {
  }

  @Override
  public void onChangeModeClick(KwaiPlayerView.ScreenMode modeName) {
  }

  @Override
  public void onScreenCleared() {
  }
}
