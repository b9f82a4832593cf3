/*
 * Keeps one lazily created instance of V for each business id in a concurrent map, with subclasses
 * supplying create. Each lookup first normalizes the id: null, empty and "0" all map to the main
 * key "0", so those three share one instance. get returns an existing entry or falls through to
 * createInstance, which creates under a lock so that concurrent first callers for a key receive
 * the same instance.
 */
package com.kwai.chat.sdk.signal;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Keep
public abstract class BizDispatcher<V> {

    public static final int INIT_CAPACITY = 4;

    private static final String MAIN_BIZ = "0";

    protected final Map<String, V> mMultiton = new ConcurrentHashMap<>(INIT_CAPACITY);

    public V get(String bizId) {
        String key = getStringOrMain(bizId);
        if (mMultiton.containsKey(key)) {
            return mMultiton.get(key);
        } else {
            return createInstance(key);
        }
    }

    public Collection<V> all() {
        return mMultiton.values();
    }

    protected abstract V create(String bizId);

    protected V createInstance(String bizId) {
        if (mMultiton.containsKey(bizId) == false) {
            synchronized (mMultiton) {
                // The second check inside the lock stops two threads that both missed the first
                // check from each calling create and overwriting the other's instance.
                if (mMultiton.containsKey(bizId) == false) {
                    V instance = create(bizId);
                    mMultiton.put(bizId, instance);
                    return instance;
                }
            }
        }
        return mMultiton.get(bizId);
    }

    protected void clear(String bizId) {
        String key = getStringOrMain(bizId);
        mMultiton.remove(key);
    }

    public void clear() {
        synchronized (mMultiton) {
            mMultiton.clear();
        }
    }

    public static String getStringOrMain(String bizId) {
        return (isMainBiz(bizId) ? MAIN_BIZ : bizId);
    }

    /**
     * Reverse of getStringOrMain: main-business ids become null, and any other id passes through
     * unchanged.
     */
    public static String getNonMainOrNull(String bizId) {
        return isMainBiz(bizId) ? null : bizId;
    }

    public static boolean isMainBiz(String bizId) {
        return TextUtils.isEmpty(bizId) || TextUtils.equals(MAIN_BIZ, bizId);
    }

    public static boolean notMainBiz(String bizId) {
        return !isMainBiz(bizId);
    }
}
