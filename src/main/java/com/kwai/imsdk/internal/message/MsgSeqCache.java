/*
 * Keeps per-account sequence info for each chat target, reading through a 500-entry in-memory LRU
 * cache backed by the key-value store under type 2002. Lookups check memory first, fall back to
 * the store, and copy any hit into memory. Writes go to memory and then to the store: on the
 * calling thread for a single item, and through AsyncRunner for a batch. The map lookup gathers
 * every cache miss into one store query. Each subBiz gets its own instance, so keys are built from
 * subBiz, target and target type together.
 */
package com.kwai.imsdk.internal.message;

import android.annotation.SuppressLint;
import android.util.LruCache;
import android.util.Pair;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.biz.KeyValueBiz;
import com.kwai.imsdk.internal.biz.KeyValueTypeBiz;
import com.kwai.imsdk.internal.d.DatabaseManager;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.TargetInfo;
import com.kwai.imsdk.internal.entity.ExtraInfo;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.middleware.azeroth.async.AsyncRunner;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MsgSeqCache {
    /**
     * The dispatcher's create hook builds a cache bound to the subBiz it is asked for, and
     * clearInstances drops them all.
     */
    private static final BizDispatcher<MsgSeqCache> instances = new BizDispatcher<MsgSeqCache>() {
        @Override
        public MsgSeqCache create(String subBiz) {
            return new MsgSeqCache(subBiz);
        }
    };
    /**
     * Because sizeOf is not overridden, Android's LruCache counts entries here, so at most 500
     * targets stay in memory before the least recently used one is evicted.
     */
    public final LruCache<String, MsgSeqInfo> cache = new LruCache<>(500);
    final String subBiz;

    private MsgSeqCache(String subBiz) {
        this.subBiz = subBiz;
    }

    public static MsgSeqCache getInstance(String subBiz) {
        return instances.get(subBiz);
    }

    public static void clearInstances() {
        instances.clear();
    }

    public final MsgSeqInfo getMsgSeqInfo(String target, int targetType) {
        final String key = KeyValueTypeBiz.buildKey(new TargetInfo(subBiz, target, targetType));
        MsgSeqInfo info = cache.get(key);
        if (info == null) {
            // On a memory miss the store is asked and any hit is cached; null comes back when
            // neither holds the target.
            final ExtraInfo extra = KeyValueBiz.get(2002, key);
            if (extra != null) {
                info = new MsgSeqInfo(extra.value);
                cache.put(extra.name, info);
            }
        }
        return info;
    }

    public final long getSeq(String target, int targetType) {
        final MsgSeqInfo info = getMsgSeqInfo(target, targetType);
        // -1 means no info is known; otherwise this is the stored max seq, e.g. a stored max of 42
        // returns 42.
        return info != null ? info.getMaxSeq() : -1;
    }

    public final void putMsgSeqInfo(MsgSeqInfo info) {
        if (info != null) {
            final TargetInfo targetInfo = new TargetInfo(subBiz, info.getTarget(), info.getTargetType());
            final String key = KeyValueTypeBiz.buildKey(targetInfo);
            cache.put(key, info);
            final String value = info.toJson().toString();
            KeyValueBiz.save(new ExtraInfo(key, value, 2002));
        }
    }

    public final void putMsgSeqInfoList(List<MsgSeqInfo> list) {
        // Null entries are skipped, and when all entries are null no background save is queued.
        if (!list.isEmpty()) {
            final ArrayList<ExtraInfo> extras = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                final MsgSeqInfo info = list.get(i);
                if (info != null) {
                    final TargetInfo targetInfo = new TargetInfo(subBiz, info.getTarget(), info.getTargetType());
                    final String key = KeyValueTypeBiz.buildKey(targetInfo);
                    final String value = info.toJson().toString();
                    extras.add(new ExtraInfo(key, value, 2002));
                    // Memory is updated at once, so reads see the new values before the background
                    // save finishes.
                    cache.put(key, info);
                }
            }
            if (!extras.isEmpty()) {
                AsyncRunner.run(() -> {
                    saveToDb(extras);
                });
            }
        }
    }

    public final List<MsgSeqInfo> getMsgSeqInfoList(List<TargetInfo> l) {
        // Null or empty input returns null rather than an empty list; otherwise targets with no
        // info are left out, so the result is not index-aligned with the input.
        if (l == null || l.size() == 0) {
            return null;
        }
        final List<MsgSeqInfo> infos = new ArrayList<>(l.size());
        for (TargetInfo targetInfo : l) {
            final MsgSeqInfo info = getMsgSeqInfo(targetInfo.target, targetInfo.targetType);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    @SuppressLint("CheckResult")
    public final Map<String, MsgSeqInfo> getMsgSeqInfoMap(List<Pair<Integer, String>> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyMap();
        }
        final MsgSeqCache self = this;
        final Map<String, MsgSeqInfo> map = new HashMap<>();
        // Memory hits go straight into the map, and only misses pass the filter; those are queried
        // from the store in one call, and each row then fills both the map and the cache.
        // blockingSubscribe finishes all of this before returning. An error is only logged, and
        // entries already added are kept.
        Observable.fromIterable(list)
                .map(self::toCacheKey)
                .filter(key -> self.fillFromCache(map, key))
                .toList().toObservable()
                .map(MsgSeqCache::queryFromDb)
                .flatMap(Observable::fromIterable)
                .blockingSubscribe(extra -> self.putFromDb(map, extra), MyLog::e);
        return map;
    }

    private String toCacheKey(Pair pair) {
        // The pair holds the target type first and the target second.
        return KeyValueTypeBiz.buildKey(new TargetInfo(subBiz, (String) pair.second, (int) pair.first));
    }

    private boolean fillFromCache(Map map, String key) {
        final MsgSeqInfo info = cache.get(key);
        if (info != null) {
            map.put(key, info);
        }
        // Returns true for a miss, so the stream keeps only the keys that still need the store.
        return info == null;
    }

    private static List<ExtraInfo> queryFromDb(List<String> keys) {
        return KeyValueBiz.queryByKeys(keys);
    }

    private void putFromDb(Map map, ExtraInfo extra) {
        final MsgSeqInfo info = new MsgSeqInfo(extra.value);
        map.put(extra.name, info);
        cache.put(extra.name, info);
    }

    private static void saveToDb(ArrayList extras) {
        try {
            DatabaseManager.forBiz(null).getKeyValueDao().insertOrReplaceInTx(extras);
        } catch (Exception e) {
            MyLog.e("KeyValueTypeBiz".concat(String.valueOf(e)));
        } catch (Error e) {
            MyLog.e("KeyValueTypeBiz".concat(String.valueOf(e)));
        }
    }
}
