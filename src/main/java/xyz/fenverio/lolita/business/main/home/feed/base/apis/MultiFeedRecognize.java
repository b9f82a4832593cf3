/*
 * Accepts a following-feed response only if the base recognizer passes, then the flat feed list
 * validates, then the per-user groups validate, each step stopping the chain on failure. Flat
 * feeds and each group's feeds follow the same rules as the hot feed: video photos need the full
 * FeedValidator check, and other photos need thumbnails and a high multi-rate URL. Group
 * validation also prunes short groups from the list, so a passing response can keep fewer user
 * entries than the server sent. Group failures are reported to Bugly as caught exceptions.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import android.net.Uri;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Iterator;
import java.util.List;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.validator.FeedValidator;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.MultiListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public class MultiFeedRecognize extends BizNetLogicRecognize<MultiListBean> {
    @Override
    public boolean recognize(Uri uri, MultiListBean multiListBean, int httpStatusCode) {
        boolean parent = super.recognize(uri, multiListBean, httpStatusCode);
        if (!parent) {
            return false;
        }

        return verifyFeed(multiListBean)
                && verifyUserFeed(multiListBean);
    }

    private boolean verifyUserFeed(MultiListBean multiListBean) {
        List<UserFeed> userFeeds = multiListBean.getUserFeeds();
        // Absent or empty groups pass, and no pruning happens.
        if (userFeeds == null || userFeeds.isEmpty()) return true;

        // A null group, a null user or an invalid feed in any group rejects the whole response
        // before pruning runs, so in that case nothing is removed.
        for (UserFeed userFeed : userFeeds) {
            if (userFeed == null) {
                CrashReport.postCatchedException(new RuntimeException("userFeed: null"));
                return false;
            }
            if (userFeed.getUser() == null) {
                CrashReport.postCatchedException(new RuntimeException("userFeed: user 为空"));
                return false;
            }
            if (!verifyFeed(userFeed.getFeeds())) {
                CrashReport.postCatchedException(new RuntimeException("userFeed: !verifyFeed"));
                return false;
            }
        }
        // Drop user entries that carry fewer than three feeds
        Iterator<UserFeed> iterator = userFeeds.iterator();
        while (iterator.hasNext()) {
            // For example, groups holding 5, 2 and 0 feeds leave only the first. An empty group
            // passes the earlier check, since an empty feed list is valid, but it is removed here.
            List<Feed> feeds = iterator.next().getFeeds();
            if (feeds == null || feeds.size() < 3) {
                CrashReport.postCatchedException(new RuntimeException("userFeed: 数据错误"));
                iterator.remove();
            }
        }
        return true;
    }

    private boolean verifyFeed(FeedListBean feedList) {
        return verifyFeed(feedList.getFeeds());
    }

    private boolean verifyFeed(List<Feed> feeds) {
        if (feeds == null || feeds.isEmpty()) {
            return true;
        }
        for (Feed feed : feeds) {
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
