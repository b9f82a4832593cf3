/*
 * Declares the controller contract for a player widget whose texture view can be any View
 * subclass, on top of the base controller interface. A controller reports taps and screen clearing
 * to an OnGestureHappenedListener and reports its State changes to an OnStateChangeListener, both
 * registered through setters. Callers can also set or read the State directly, drive the seek bar
 * and the duration and position texts, and tune the auto-hide delay and touch interception.
 */
package com.kwai.android.widget.support.playerview.controller;

import android.view.View;
import android.widget.SeekBar;

import com.kwai.android.widget.support.playerview.KwaiPlayerView;
import com.kwai.android.widget.support.playerview.State;
import com.kwai.android.widget.support.playerview.base.IBaseViewController;

public interface IWidgetViewController<TEXTURE_VIEW extends View> extends IBaseViewController<TEXTURE_VIEW> {

    /**
     * 手势上抛的点击事件回调
     */
    interface OnGestureHappenedListener {
        void onPlayClick();

        void onPauseClick();

        void onRetryClick();

        void onReplayClick();

        /**
         * Carries a KwaiPlayerView.ScreenMode along with the mode-change tap.
         */
        void onChangeModeClick(KwaiPlayerView.ScreenMode screenMode);

        void onScreenCleared();

        void onJustClickClearScreen();
    }

    void setGestureHappenedListener(OnGestureHappenedListener gestureHappenedListener);

    /**
     * 手势的状态变化 回调
     */
    interface OnStateChangeListener {
        void onStateChange(State state);
    }

    void setStateChangeListener(OnStateChangeListener listener);

    /**
     * 设置延迟隐藏控制器的时间毫秒数
     *
     * @param timeoutMillis
     */
    void setDelayHideTimeout(long timeoutMillis);

    /**
     * 取消延迟的效果
     */
    void cancelDelay();

    /**
     * 直接设置状态
     *
     * @param state
     */
    void setState(State state);

    /**
     * 获取当前状态
     */
    State getState();

    /**
     * 设置进度条监听器
     *
     * @param seekBarChangeListener
     */
    void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener);

    /**
     * 强制进度
     *
     * @param progress
     */
    void seek(int progress);

    /**
     * Takes already formatted text, so the caller must turn a duration into a string before
     * calling this.
     */
    void changeTotalDurationText(String durationText);

    void changeCurrentPositionText(String positionText);

    /**
     * 强制使控制器内部的子view的 触摸事件不在onInterceptEvent中触发
     *
     * @param strongIntercept
     */
    void setStrongIntercept(boolean strongIntercept);
}
