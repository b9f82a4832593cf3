/*
 * Lists the resources a player widget controller needs: one layout id and the ids for its play,
 * pause, replay and retry buttons, loading view, time texts, seek bar, mode button, bottom bar
 * container and bottom progress bar.
 */
package com.kwai.android.widget.support.playerview.supplier;

/**
 * Every method returns an int resource id; DefaultWidgetResourceSupplier returns the stock values.
 */
public interface IWidgetResourceSupplier {


    /**
     * 获取这个控制器对应的layout
     */
    int getLayoutResId();

    /**
     * 获取视频开始播放按钮
     */
    int getPlayBtnResId();

    /**
     * 获取视频暂停播放按钮
     */
    int getPauseBtnResId();

    /**
     * 获取重新播放按钮
     */
    int getReplayBtnResId();

    /**
     * 获取错误重试按钮
     */
    int getRetryBtnResId();

    /**
     * 获取加载的控件
     */
    int getLoadingResId();

    /**
     * 获取一开始播放的时候，显示的视频总时长
     */
    int getTotalTimeResId();

    /**
     * 获取一开始展现播放按钮的时候，其右边显示的时长
     */
    int getTotalTimeInPlayBtnResIdd();

    /**
     * 获取暂停的时候，其左边剩余时间的提示控件
     */
    int getPlayTimeForPauseBtnResId();

    /**
     * 获取播放控件seekBar
     */
    int getSeekBarResId();

    /**
     * 获取切换全屏按钮
     */
    int getChangeModeBtnResId();

    /**
     * 播放器控制器底部容器
     */
    int getVideoBottomBarContainerResId();

    /**
     * 播放器控制器底部容器 底部的进度条
     */
    int getVideoBottomProgressBarResId();
}
