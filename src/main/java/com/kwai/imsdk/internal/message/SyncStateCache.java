package com.kwai.imsdk.internal.message;

import com.kwai.imsdk.internal.model.TimestampHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the time each target was marked. Every change posts a TimestampHolder for
 * that target.
 */
public class SyncStateCache {
    private static SyncStateCache instance;
    public final Map<Long, Long> timestampByTarget = new ConcurrentHashMap<>();
    public final List<Long> idList = new CopyOnWriteArrayList<>();

    private SyncStateCache() {
    }

    /**
     * Created lazily on the first call.
     */
    public static SyncStateCache getInstance() {
        if (instance == null) {
            synchronized (SyncStateCache.class) {
                if (instance == null) {
                    instance = new SyncStateCache();
                }
            }
        }
        return instance;
    }

    private void put(long target, long timestamp) {
        timestampByTarget.put(target, timestamp);
        EventBus.getDefault().post(new TimestampHolder(target));
    }

    public final void mark(long target) {
        put(target, System.currentTimeMillis());
    }

    /**
     * Posts only when the target was marked, so unmarking twice posts once.
     */
    public final void unmark(long target) {
        final Long l = timestampByTarget.remove(target);
        if (l != null) {
            EventBus.getDefault().post(new TimestampHolder(target));
        }
    }
}
