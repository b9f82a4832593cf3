/*
 * Config page of the debug overlay, page type 1. Its buttons change Hodor and AwesomeCache
 * settings directly. The scope buttons halve or double the cache scope byte limit within bounds,
 * and clear cache empties the cache directory. The worker count and TCP connection limit rows show
 * their current values when bound. Each click asks for one more or one fewer and then shows the
 * value the setter returns, not the one requested.
 */
package com.kwai.hodor.debuginfo.view_model;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.kwai.cache.AwesomeCache;
import com.kwai.hodor.Hodor;

import tv.danmaku.ijk.media.player.R;

public class HodorConfigPanelViewModel extends HodorViewModel {
    @BindView(R.id.tv_scope_up)
    TextView mTvScopeUp;
    @BindView(R.id.tv_scope_down)
    TextView mTvScopeDown;
    @BindView(R.id.tv_clear_cache)
    TextView mTvClearCache;

    @BindView(R.id.tv_current_thread_worker_cnt)
    TextView mTvCurrentThreadWorker;
    @BindView(R.id.tv_add_thread_worker)
    TextView mTvAddThreadWorker;
    @BindView(R.id.tv_reduce_thread_worker)
    TextView mTvReduceThreadWorker;

    @BindView(R.id.tv_current_hodor_tcp_max_connects)
    TextView mTvCurrentHodorTcpMaxConnects;
    @BindView(R.id.tv_reduce_hodor_tcp_max_connects)
    TextView mTvReduceHodorTcpMaxConnects;
    @BindView(R.id.tv_add_hodor_tcp_max_connects)
    TextView mTvAddHodorTcpMaxConnects;

    @Override
    public void bind(View rootView) {
        super.bind(rootView);
        initHodorDebugButton();
    }

    @Override
    public int getPageType() {
        return 1;
    }

    private void initHodorDebugButton() {
        // scope size is halved/doubled within 256KB .. 128MB
        mTvScopeDown.setOnClickListener(v -> {
            final long cacheV2Size = AwesomeCache.getCacheV2ScopeMaxBytes();
            // 256 << 10 is 262144 bytes. For example, 512 KB halves to 256 KB, and after that
            // further clicks return early.
            if (cacheV2Size <= 256 << 10) {
                return;
            }
            AwesomeCache.setCacheV2ScopeMaxBytes(cacheV2Size / 2);
        });
        mTvScopeUp.setOnClickListener(v -> {
            final long cacheV2Size = AwesomeCache.getCacheV2ScopeMaxBytes();
            // 128 << 20 is 134217728 bytes. For example, 64 MB doubles to 128 MB, and after that
            // further clicks return early.
            if (cacheV2Size >= 128 << 20) {
                return;
            }
            AwesomeCache.setCacheV2ScopeMaxBytes(cacheV2Size * 2);
        });
        mTvClearCache.setOnClickListener((View v) -> AwesomeCache.clearCacheDir());

        // Read once, at bind time; a change made elsewhere shows up here only after one of these
        // buttons is clicked.
        mTvCurrentThreadWorker.setText(String.valueOf(Hodor.instance().getMaxConcurrentCount()));
        mTvAddThreadWorker.setOnClickListener(v -> {
            // The setter's return value, not the requested count, is what gets displayed.
            int newThreadCnt = Hodor.instance().setMaxConcurrentCount(Hodor.instance().getMaxConcurrentCount() + 1);
            mTvCurrentThreadWorker.setText(String.valueOf(newThreadCnt));
        });
        mTvReduceThreadWorker.setOnClickListener(v -> {
            int newThreadCnt = Hodor.instance().setMaxConcurrentCount(Hodor.instance().getMaxConcurrentCount() - 1);
            mTvCurrentThreadWorker.setText(String.valueOf(newThreadCnt));
        });

        // Same pattern as the worker count: the starting value is read once, and the buttons step
        // it by one.
        mTvCurrentHodorTcpMaxConnects.setText(String.valueOf(Hodor.instance().getTcpMaxConnects()));
        mTvAddHodorTcpMaxConnects.setOnClickListener(v -> {
            int newTcpMaxConnects = Hodor.instance().setTcpMaxConnects(Hodor.instance().getTcpMaxConnects() + 1);
            mTvCurrentHodorTcpMaxConnects.setText(String.valueOf(newTcpMaxConnects));
        });
        mTvReduceHodorTcpMaxConnects.setOnClickListener(v -> {
            int newTcpMaxConnects = Hodor.instance().setTcpMaxConnects(Hodor.instance().getTcpMaxConnects() - 1);
            mTvCurrentHodorTcpMaxConnects.setText(String.valueOf(newTcpMaxConnects));
        });
    }
}
