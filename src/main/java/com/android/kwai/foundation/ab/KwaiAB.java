/*
 * Static entry point for A/B config. init builds the fetcher around the shared cacheReader map,
 * reloads that map from stored JSON, then starts a server fetch. read and getEventMap query the
 * map, which prepareReader and the fetcher write. Methods guarded by Assert throw AssertionError
 * before init. did and userId are read when each request is sent, so the first fetch uses whatever
 * they hold when init runs.
 */
package com.android.kwai.foundation.ab;

import android.content.Context;
import android.util.Log;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

@Keep
public class KwaiAB {

    static final String TAG = KwaiAB.class.getSimpleName();

    // cache
    static Map<String, ABReader> cacheReader = new HashMap<>();
    // fetch
    private static ABFetcher fetcher;

    private static boolean isInit = false;

    private static String did;
    private static String userId;

    /**
     * 初始化
     */
    public static void init(Context context) {
        if (isInit) {
            return;
        }
        // Set before the fetcher is built so the asserts in prepareReader and updateConfig pass;
        // later init calls return early and keep the first context.
        isInit = true;
        fetcher = new ABFetcher(context, cacheReader);
        prepareReader();
        updateConfig();
    }

    public static void updateConfig() {
        Assert.assertTrue(isInit);
        fetcher.updateConfig((Runnable) null);
    }

    protected static void prepareReader() {
        Assert.assertTrue(isInit);
        try {
            // Cleared first so only stored experiments remain. If the stored JSON fails to parse
            // or gives no bean, the error is logged and the map keeps whatever was added before.
            cacheReader.clear();
            // get the last config
            String json = SharedStorage.getApplyPrefs(IABConstants.FILE_NAME)
                    .getString(IABConstants.AB_TEST_JSON_DATA);
            // prepare the cache reader
            for (ABExperiment ex : (new Gson().fromJson(json, ABBean.class)).getExperiments()) {
                cacheReader.put(ex.getName(), new ABReader(ex));
            }
        } catch (Exception e) {
            Log.e(TAG, "prepare has something wrong :" + e.getMessage());
        }
    }

    protected static void updateConfig(JsonElement json) {
        Assert.assertTrue(isInit);
        if (fetcher != null) {
            fetcher.updateConfig(json);
        }
    }

    @NonNull
    public static ABReader read(String name) {
        Assert.assertTrue(isInit);
        // A missing name gets a new empty reader that is not stored, so a config applied later is
        // still found by the next read.
        Map<String, ABReader> debugMapCache = new HashMap<>(cacheReader);
        if (debugMapCache.containsKey(name)) {
            Log.i(TAG, "we found experiment of " + name + " in cache");
            return debugMapCache.get(name);
        }
        Log.w(TAG, "empty experiment of " + name + " so we generate empty one");
        return new ABReader(name);
    }

    public static Map<String, String> getEventMap() {
        Assert.assertTrue(isInit);
        Map<String, String> events = new HashMap<>();
        Map<String, ABReader> debugMapCache = new HashMap<>(cacheReader);
        for (String key : debugMapCache.keySet()) {
            // Example: an experiment in group 2 maps its name to "2".
            events.put(key, "" + debugMapCache.get(key).getGroup());
        }
        return events;
    }

    public static String getDid() {
        return did;
    }

    public static void setDid(String did) {
        KwaiAB.did = did;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        KwaiAB.userId = userId;
    }

    /** The check of junit.framework.Assert, which is test-only: it throws an AssertionError. */
    private static final class Assert {
        static void assertTrue(boolean condition) {
            if (!condition) {
                throw new AssertionError();
            }
        }
    }
}
