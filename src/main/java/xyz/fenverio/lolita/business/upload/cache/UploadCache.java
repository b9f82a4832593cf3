/*
 * Keeps a newest-first JSON list of the current user's successfully uploaded feeds in shared
 * preferences, so uploads can be shown before the server's feed list includes them. Every method
 * reads and parses the stored string again. A parse failure is swallowed and treated as no list.
 * cacheUploadSuccess prepends one feed. mergeCachedFeeds drops entries that belong to another user
 * or are already in the server list, saves the pruned list and puts it at the front of that list.
 * removeCachedFeed and getCachedCount work on the same stored list.
 */
package xyz.fenverio.lolita.business.upload.cache;

import android.text.TextUtils;

import com.android.kwai.foundation.lib_storage.prefs.SharedStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.validator.FeedValidator;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.upload.service.UploadParams;
import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;

public final class UploadCache
{
    /**
     * Nothing is stored if the bean, its feed, the photo or the photo id is missing, or if the
     * feed fails the thumbnail or multi-rate checks; params is only read after all of these pass.
     */
    public static void cacheUploadSuccess(UploadBean bean, UploadParams params)
    {
        if (null == bean)
        {
            return;
        }

        Feed feed = bean.getData();
        if (null == feed)
        {
            return;
        }

        // disable download action
        feed.setDownloadForbidden(true);

        Feed.Photo photo = feed.getPhoto();
        if (null == photo || TextUtils.isEmpty(photo.photoId))
        {
            return;
        }

        if (!FeedValidator.hasValidThumbnails(feed)
                || !FeedValidator.hasValidMultiRate(feed))
        {
            return;
        }

        // width & height & duration taken from the local upload parameters
        photo.width = params.width;
        photo.height = params.height;
        // Seconds become a whole-millisecond string, for example 1.2345 becomes 1234.5, is
        // truncated to 1234 and stored as "1234".
        photo.duration = String.valueOf(Double.valueOf(params.duration * 1000.0).intValue());

        String json = SharedStorage.getApplyPrefs("upload_data").getString("upload_success_cache_data");

        List<Feed> cache = null;

        try
        {
            cache = new Gson().fromJson(json, new TypeToken<List<Feed>>()
            {
            }.getType());
        }
        catch (Exception ignored)
        {

        }

        if (null == cache)
        {
            cache = new ArrayList<>();
        }

        // Index 0 keeps the newest upload first; no duplicate check is made, so the same feed
        // added twice is stored twice.
        cache.add(0, feed);

        json = new Gson().toJson(cache);
        SharedStorage.getApplyPrefs("upload_data").putString("upload_success_cache_data", json);
    }

    public static void mergeCachedFeeds(List<Feed> apiFeeds)
    {
        String json = SharedStorage.getApplyPrefs("upload_data").getString("upload_success_cache_data");

        List<Feed> cacheFeeds = null;

        try
        {
            cacheFeeds = new Gson().fromJson(json, new TypeToken<List<Feed>>()
            {
            }.getType());
        }
        catch (Exception ignored)
        {

        }

        if (null == cacheFeeds)
        {
            return;
        }

        String userId = LoginManager.SingletonHolder.getInstance().getUserId2();
        if (TextUtils.isEmpty(userId))
        {
            return;
        }

        // A null argument is swapped for a local list, so the caller never sees the cached feeds
        // in that case.
        if (null == apiFeeds)
        {
            apiFeeds = new ArrayList<>();
        }

        // If an exception stops the loop, the entries pruned so far stay removed and the partly
        // pruned list is still saved below.
        try
        {
            Iterator<Feed> iterator = cacheFeeds.iterator();
            while (iterator.hasNext())
            {
                Feed feed = iterator.next();
                // Entries with no user or another user's id are dropped for good, not just hidden.
                if (null == feed
                        || null == feed.getUser()
                        || !userId.equals(feed.getUser().getId()))
                {
                    iterator.remove();
                    continue;
                }

                // Once the server list contains a feed (by Feed's equals), it leaves the cache, so
                // each upload is shown from the cache only until the server returns it.
                if (apiFeeds.contains(feed))
                {
                    iterator.remove();
                }
            }
        }
        catch (Exception ignored)
        {

        }

        json = new Gson().toJson(cacheFeeds);
        SharedStorage.getApplyPrefs("upload_data").putString("upload_success_cache_data", json);

        // Example: cache [A, B] and server list [B, C] leave the stored cache as [A] and the
        // caller's list as [A, B, C].
        apiFeeds.addAll(0, cacheFeeds);
    }

    public static boolean removeCachedFeed(Feed feed)
    {
        String json = SharedStorage.getApplyPrefs("upload_data").getString("upload_success_cache_data");

        List<Feed> cache = null;

        try
        {
            cache = new Gson().fromJson(json, new TypeToken<List<Feed>>()
            {
            }.getType());
        }
        catch (Exception ignored)
        {

        }

        if (null == cache)
        {
            return false;
        }

        // Matches by Feed's equals; the list is written back only if something was removed.
        boolean removed = cache.remove(feed);
        if (removed)
        {
            json = new Gson().toJson(cache);
            SharedStorage.getApplyPrefs("upload_data").putString("upload_success_cache_data", json);
        }

        return removed;
    }

    public static int getCachedCount()
    {
        String json = SharedStorage.getApplyPrefs("upload_data").getString("upload_success_cache_data");

        List<Feed> cache = null;

        try
        {
            cache = new Gson().fromJson(json, new TypeToken<List<Feed>>()
            {
            }.getType());
        }
        catch (Exception ignored)
        {

        }

        // Returns 0 when nothing is stored or the stored JSON cannot be parsed.
        return null == cache ? 0 : cache.size();
    }
}
