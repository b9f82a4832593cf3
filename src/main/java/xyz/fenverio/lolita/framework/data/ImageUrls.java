package xyz.fenverio.lolita.framework.data;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.framework.base.beans.AvatarBean;

/**
 * Picks the address to load from the lists of mirrored URLs the backend sends (avatars,
 * thumbnails, media files).
 */
public final class ImageUrls {
    private ImageUrls() {
    }

    /** The first non-empty URL of the list; null when there is none. */
    public static String getUrl(List<AvatarBean> urls) {
        if (urls != null) {
            for (AvatarBean bean : urls) {
                if (bean != null && !TextUtils.isEmpty(bean.url)) {
                    return bean.url;
                }
            }
        }
        return null;
    }

    public static Uri getUri(List<AvatarBean> urls) {
        String url = getUrl(urls);
        return url == null ? null : Uri.parse(url);
    }

    /** The feed's media file: the GIF size for GIFs, else the high size; null when it has none. */
    public static Uri getUri(Feed feed) {
        Feed.MultipleRate rate = feed.getPhoto().multipleRate;
        if (rate == null) {
            return null;
        }
        Feed.PhotoSize size = feed.getPhoto().type == Feed.Photo.Type.GIF.ordinal() && rate.gif != null
                ? rate.gif : rate.high;
        return size == null ? null : getUri(size.urls);
    }
}
