package com.kwai.hodor;

import com.kwai.cache.AwesomeCache;
import com.kwai.hodor.debuginfo.model.HodorDebugInfo;

/**
 * Stand-in for the native Hodor media downloader: holds its worker and TCP connection limits
 * (setters clamp to 1..16 and return the value applied) and reports them with the AwesomeCache
 * directory's state. No download runs in the stand-in.
 */
public final class Hodor {
    private static final Hodor INSTANCE = new Hodor();
    private volatile int maxConcurrentCount = 2;
    private volatile int tcpMaxConnects = 4;

    private Hodor() {
    }

    public static Hodor instance() {
        return INSTANCE;
    }

    public int getMaxConcurrentCount() {
        return maxConcurrentCount;
    }

    public int setMaxConcurrentCount(int count) {
        maxConcurrentCount = Math.max(1, Math.min(16, count));
        return maxConcurrentCount;
    }

    public int getTcpMaxConnects() {
        return tcpMaxConnects;
    }

    public int setTcpMaxConnects(int connects) {
        tcpMaxConnects = Math.max(1, Math.min(16, connects));
        return tcpMaxConnects;
    }

    public void getDebugInfo(HodorDebugInfo info) {
        info.runningTasks = 0;
        info.maxConcurrentCount = maxConcurrentCount;
        info.tcpMaxConnects = tcpMaxConnects;
        info.cacheUsedBytes = AwesomeCache.getCachedBytes();
        info.cacheMaxBytes = AwesomeCache.getCacheV2ScopeMaxBytes();
        info.mediaDirPath = AwesomeCache.getCacheDir() != null ? AwesomeCache.getCacheDir().getAbsolutePath() : "";
        info.cacheEnabled = AwesomeCache.isCacheEnabled();
    }
}
