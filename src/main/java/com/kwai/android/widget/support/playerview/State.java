package com.kwai.android.widget.support.playerview;

/**
 * 播放器中的控制栏转换
 */
public enum State {

  /**
   * 整体状态未定义
   */
  UNKNOWN,

  /**
   * 显示播放 暂停
   */
  READY_TO_PLAY,

  /**
   * 显示暂停 播放
   */
  PAUSING,

  /**
   * 显示重播
   */
  READY_TO_REPLAY,

  /**
   * 显示重试
   */
  READY_TO_RETRY,

  /**
   * 显示加载
   */
  LOADING,

  /**
   * 视频播放过程中
   */
  READY_TO_PAUSE,

  /**
   * 清屏
   */
  CLEAR
}
