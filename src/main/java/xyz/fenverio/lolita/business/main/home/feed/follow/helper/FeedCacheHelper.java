/*
 * Persists the follow feed lists per tab as JSON strings and reads them back, for two item kinds,
 * Feed and UserFeed, which follow the same pattern. Saving keeps at most the first 20 items, and
 * reading returns null rather than an empty list when nothing usable is stored. The async loaders
 * run the read through ThreadPools and then post the result to the main looper, so
 * LoadCallback.onLoad is called on the main thread, possibly with null.
 */
package xyz.fenverio.lolita.business.main.home.feed.follow.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kwai.android.foundation.concurrent.ThreadPools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;

/**
 * Caches feed lists as JSON in shared prefs, with one key per tab. For example, tab 3 is
 * stored under "feed_cache_key_3" in "feed" and "user_feed_cache_key_3" in "user_feed".
 */
public final class FeedCacheHelper {

    /**
     * Returns at once; the callback fires later with the result of readFeeds(tabId).
     */
    public static void loadFeedsAsync(int tabId, LoadCallback<Feed> callback) {
        ThreadPools.submitToCached(() -> loadFeedsInBackground(tabId, callback));
    }

    private static void loadFeedsInBackground(int tabId, LoadCallback<Feed> callback) {
        List<Feed> feeds = readFeeds(tabId);
        // A new Handler on the main looper moves delivery back to the main thread, whichever
        // thread did the read.
        new Handler(Looper.getMainLooper()).post(() -> deliverFeeds(callback, feeds));
    }

    private static void deliverFeeds(LoadCallback<Feed> callback, List<Feed> feeds) {
        callback.onLoad(feeds);
    }

    /**
     * Returns null when the key is missing, the stored string is null or empty, or Gson throws;
     * the exception is printed and swallowed, so a bad cache entry reads as no cache.
     */
    public static List<Feed> readFeeds(int tabId) {
        String key = "feed_cache_key_" + String.valueOf(tabId);
        List<Feed> cachedFeedList = null;

        if (SharedStorage.getApplyPrefs("feed")
                .contains(key)) {
            try {
                String json = SharedStorage
                        .getApplyPrefs("feed")
                        .getStringOrDefault(key, null);
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<Feed> type, so Gson
                    // builds Feed objects rather than maps.
                    Type type = new TypeToken<List<Feed>>() {
                    }.getType();
                    cachedFeedList = gson.fromJson(json, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cachedFeedList;
    }

    public static void saveFeeds(int tabId, List<Feed> cachedFeeds) {
        // A null list leaves any previously saved entry for this tab untouched.
        if (cachedFeeds == null) {
            return;
        }

        String key = "feed_cache_key_" + String.valueOf(tabId);

        // Only the first 20 items are persisted
        List<Feed> feedList = cachedFeeds;
        if (cachedFeeds.size() > 20) {
            // With 35 items, indices 0 to 19 are kept; subList is a view over this copy, so the
            // caller's list is neither changed nor read during serialization.
            List<Feed> copyList = new ArrayList<>(cachedFeeds);
            feedList = copyList.subList(0, 20);
        }

        // Writes the JSON under the same key readFeeds uses, replacing the earlier value for this
        // tab.
        SharedStorage.getApplyPrefs("feed")
                .putString2(key, new Gson().toJson(feedList));
    }

    /**
     * Same flow as loadFeedsAsync, but it reads the user feed store through readUserFeeds.
     */
    public static void loadUserFeedsAsync(int tabId, LoadCallback<UserFeed> callback) {
        ThreadPools.submitToCached(() -> loadUserFeedsInBackground(tabId, callback));
    }

    private static void loadUserFeedsInBackground(int tabId, LoadCallback<UserFeed> callback) {
        List<UserFeed> feeds = readUserFeeds(tabId);
        new Handler(Looper.getMainLooper()).post(() -> deliverUserFeeds(callback, feeds));
    }

    private static void deliverUserFeeds(LoadCallback<UserFeed> callback, List<UserFeed> feeds) {
        callback.onLoad(feeds);
    }

    public static List<UserFeed> readUserFeeds(int tabId) {
        String key = "user_feed_cache_key_" + String.valueOf(tabId);
        List<UserFeed> cachedFeedList = null;

        if (SharedStorage.getApplyPrefs("user_feed")
                .contains(key)) {
            try {
                String json = SharedStorage
                        .getApplyPrefs("user_feed")
                        .getStringOrDefault(key, null);
                if (!TextUtils.isEmpty(json)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<UserFeed>>() {
                    }.getType();
                    cachedFeedList = gson.fromJson(json, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedFeedList;
    }

    public static void saveUserFeeds(int tabId, List<UserFeed> cachedFeeds) {
        if (cachedFeeds == null) {
            return;
        }

        String key = "user_feed_cache_key_" + String.valueOf(tabId);

        // Only the first 20 items are persisted
        List<UserFeed> userFeedList = cachedFeeds;
        if (cachedFeeds.size() > 20) {
            List<UserFeed> copyList = new ArrayList<>(cachedFeeds);
            userFeedList = copyList.subList(0, 20);
        }

        SharedStorage.getApplyPrefs("user_feed")
                .putString2(key, new Gson().toJson(userFeedList));
    }

    /**
     * Receives the cached list, or null when nothing could be read.
     */
    public interface LoadCallback<T> {

        void onLoad(List<T> list);

    }

}
