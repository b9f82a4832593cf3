/*
 * Decides whether a hot-feed response counts as a logical success. The base recognizer must accept
 * it first, and then every feed in the list must pass FeedValidator. Video photos get the full
 * isValidFeed check, including the watermark. Other photo types only need thumbnails and a usable
 * high multi-rate URL. IFeedService.fetchHot names this class as its logic recognizer.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import android.net.Uri;

import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.validator.FeedValidator;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public class FeedRecognize extends BizNetLogicRecognize<FeedListBean> {
    @Override
    public boolean recognize(Uri uri, FeedListBean feedListEntity, int httpStatusCode) {
        boolean parent = super.recognize(uri, feedListEntity, httpStatusCode);
        if (!parent) {
            return false;
        }
        return verifyFeed(feedListEntity);
    }


    private boolean verifyFeed(FeedListBean feedList) {
        List<Feed> feeds = feedList.getFeeds();
        // An absent or empty feed list is accepted, because having no feeds is not treated as a
        // failure.
        if (feeds == null || feeds.isEmpty()) {
            return true;
        }
        for (Feed feed : feeds) {
            // A single null feed or a feed without a photo rejects the whole response instead of
            // being skipped.
            if (feed == null) return false;

            Feed.Photo photo = feed.getPhoto();
            if (photo != null) {
                if (photo.type == Feed.Photo.Type.VIDEO.ordinal() && !FeedValidator.isValidFeed(feed)) {
                    return false;
                } else if (photo.type != Feed.Photo.Type.VIDEO.ordinal() &&
                        (!FeedValidator.hasValidThumbnails(feed) || !FeedValidator.hasValidMultiRate(feed))) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }
}
