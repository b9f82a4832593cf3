/*
 * Keeps the five most recently used entries strongly in an access-ordered LinkedHashMap and moves
 * older ones into a WeakHashMap, whose entries drop once their key is otherwise unreachable. get
 * promotes a weak hit back into the LRU map. Every method synchronizes on the cache.
 */
package com.kwai.imsdk.internal.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class TwoLevelCache<K, V> {

    private static final int MAX_LRU = 5;

    final Map<K, V> weakMap = new WeakHashMap<>();

    /**
     * Access order (true) makes get count as use; adding a sixth entry moves the least recent one
     * to weakMap.
     */
    final Map<K, V> lruMap = new LinkedHashMap<K, V>(MAX_LRU + 1, 1.0f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            if (size() > MAX_LRU) {
                // 将强引用变成弱引用，Java会回收内存的
                weakMap.put(eldest.getKey(), eldest.getValue());
                return true;
            }
            return false;
        }
    };

    public synchronized V get(K key) {
        V v = lruMap.get(key);
        if (v != null) {
            return v;
        }

        // 尝试从weak中取出来移到lru中
        v = weakMap.get(key);
        if (v != null) {
            weakMap.remove(key);
            // This promotion can itself push the eldest LRU entry down into weakMap.
            lruMap.put(key, v);
        }
        return v;
    }

    public synchronized void put(K key, V val) {
        // Removing from weakMap first keeps each key in only one level.
        weakMap.remove(key);
        lruMap.put(key, val);
    }

    public synchronized void remove(K key) {
        weakMap.remove(key);
        lruMap.remove(key);
    }

    public synchronized void clear() {
        weakMap.clear();
        lruMap.clear();
    }
}
