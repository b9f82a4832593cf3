package com.kwai.imsdk.internal.message;

import com.kwai.imsdk.internal.model.TimestampHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide holder of the time each client seq was marked. Every change posts a TimestampHolder for
 * that client seq.
 */
public class SyncStateCache {
    private static SyncStateCache instance;
    public final Map<Long, Long> sendStartByClientSeq = new ConcurrentHashMap<>();
    public final List<Long> recentlySentClientSeqs = new CopyOnWriteArrayList<>();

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

    private void put(long clientSeq, long timestamp) {
        sendStartByClientSeq.put(clientSeq, timestamp);
        EventBus.getDefault().post(new TimestampHolder(clientSeq));
    }

    public final void mark(long clientSeq) {
        put(clientSeq, System.currentTimeMillis());
    }

    /**
     * Posts only when the client seq was marked, so unmarking twice posts once.
     */
    public final void unmark(long clientSeq) {
        final Long l = sendStartByClientSeq.remove(clientSeq);
        if (l != null) {
            EventBus.getDefault().post(new TimestampHolder(clientSeq));
        }
    }
}
