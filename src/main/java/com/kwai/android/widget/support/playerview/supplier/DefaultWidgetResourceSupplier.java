/*
 * Supplies the stock layout and view resource ids for the player widget controller by implementing
 * IWidgetResourceSupplier with fixed values from this library's R class. Each getter returns a
 * constant and holds no state, so one instance gives the same answer every time and can be shared.
 */
package com.kwai.android.widget.support.playerview.supplier;

import com.kwai.android.widget.R;

public class DefaultWidgetResourceSupplier implements IWidgetResourceSupplier {
    @Override
    public int getLayoutResId() {
        return R.layout.kwai_player_widget_view_layout;
    }

    @Override
    public int getPlayBtnResId() {
        return R.id.video_play_btn;
    }

    @Override
    public int getPauseBtnResId() {
        return R.id.video_pause_btn;
    }

    @Override
    public int getReplayBtnResId() {
        return R.id.video_end_replay_btn;
    }

    @Override
    public int getRetryBtnResId() {
        return R.id.video_retry_btn;
    }

    @Override
    public int getLoadingResId() {
        return R.id.video_loading;
    }

    @Override
    public int getTotalTimeResId() {
        return R.id.video_play_total_time_text;
    }

    /**
     * The doubled d in this name matches the interface method, so it must stay as it is for the
     * override to compile.
     */
    @Override
    public int getTotalTimeInPlayBtnResIdd() {
        return R.id.video_play_total_time_in_play_btn_text;
    }

    @Override
    public int getPlayTimeForPauseBtnResId() {
        return R.id.video_pause_time_count_down_text;
    }

    @Override
    public int getSeekBarResId() {
        return R.id.video_seek_bar;
    }

    @Override
    public int getChangeModeBtnResId() {
        return R.id.video_change_mode_btn;
    }

    @Override
    public int getVideoBottomBarContainerResId() {
        return R.id.video_bottom_bar_container;
    }

    @Override
    public int getVideoBottomProgressBarResId() {
        return R.id.video_bottom_progress_bar;
    }
}
