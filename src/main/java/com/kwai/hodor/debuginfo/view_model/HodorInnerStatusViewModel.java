/*
 * Debug page showing the downloader's state. bind() wires the views and the clear buttons, and
 * render() copies one HodorDebugInfo snapshot into the text views and the progress bar. render()
 * must run after bind(), because ButterKnife fills the fields there.
 */
package com.kwai.hodor.debuginfo.view_model;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.kwai.cache.AwesomeCache;
import com.kwai.hodor.debuginfo.model.HodorDebugInfo;

import tv.danmaku.ijk.media.player.R;

/**
 * Page type 2: the downloader's queue, the cache fill (bar and text) and directory, refreshed by
 * render(). Both clear buttons empty the cache directory (the stand-in cache keeps one).
 */
public class HodorInnerStatusViewModel extends HodorViewModel {
    @BindView(R.id.tv_queue_status)
    TextView mTvQueueStatus;
    @BindView(R.id.pb_total_cache_ratio)
    ProgressBar mPbTotalCacheRatio;
    @BindView(R.id.tv_val_cache_total_space_info)
    TextView mTvCacheTotalSpace;
    @BindView(R.id.btn_clear_media_lru_cache)
    TextView mBtnClearMediaLruCache;
    @BindView(R.id.btn_clear_media_never_cache)
    TextView mBtnClearMediaNeverCache;
    @BindView(R.id.tv_media_dir_status)
    TextView mTvMediaDirStatus;
    @BindView(R.id.tv_traffic_coordinator_status)
    TextView mTvTrafficCoordinatorStatus;
    @BindView(R.id.tv_network_monitor_status)
    TextView mTvNetworkMonitorStatus;

    @Override
    public void bind(View rootView) {
        // super.bind must come first: it runs ButterKnife, and before that the button fields are
        // null.
        super.bind(rootView);
        mBtnClearMediaLruCache.setOnClickListener(v -> AwesomeCache.clearCacheDir());
        mBtnClearMediaNeverCache.setOnClickListener(v -> AwesomeCache.clearCacheDir());
    }

    @Override
    public int getPageType() {
        return 2;
    }

    public void render(Context context, HodorDebugInfo info) {
        // For example, 3 running tasks, 4 max workers and 8 tcp connects read "3 / 4 workers, 8
        // tcp".
        mTvQueueStatus.setText(info.runningTasks + " / " + info.maxConcurrentCount + " workers, "
                + info.tcpMaxConnects + " tcp");
        // Percent of cache used: 0 when no maximum is known, and capped at 100. 300 of 1000 bytes
        // gives 30, and 1500 of 1000 gives 100.
        int ratio = info.cacheMaxBytes > 0 ? (int) Math.min(100, info.cacheUsedBytes * 100 / info.cacheMaxBytes) : 0;
        mPbTotalCacheRatio.setProgress(ratio);
        mTvCacheTotalSpace.setText(Formatter.formatFileSize(context, info.cacheUsedBytes) + " / "
                + Formatter.formatFileSize(context, info.cacheMaxBytes));
        mTvMediaDirStatus.setText(info.mediaDirPath);
        // These two views show other values than their ids suggest: one shows whether the cache is
        // on, the other "downloading" while any task runs.
        mTvTrafficCoordinatorStatus.setText(info.cacheEnabled ? "cache on" : "cache off");
        mTvNetworkMonitorStatus.setText(info.runningTasks > 0 ? "downloading" : "idle");
    }
}
