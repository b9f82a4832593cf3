/*
 * Parses a following-feed response and stamps the list's llsid and type onto the pass-back of each
 * feed, whichever shape the response takes. Flat feeds take priority, and the per-user groups are
 * walked only when the flat list is null or empty. A response carrying both therefore has only its
 * flat feeds stamped.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Response;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.MultiListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.UserFeed;

public class MultiFeedDeserializer extends BeanDeserializer {
    @Override
    public Object deserialize(Response response, Class clazz) throws IOException {
        final MultiListBean list = (MultiListBean) super.deserialize(response, clazz);
        if (list == null) {
            return null;
        }
        final String llsid = list.getLlsid();
        final int tab = list.getType();
        List<Feed> feeds = list.getFeeds();
        if (feeds == null || feeds.isEmpty()) {
            List<UserFeed> userFeeds = list.getUserFeeds();
            // With neither flat feeds nor user groups, there is nothing to stamp.
            if (userFeeds == null || userFeeds.isEmpty()) return list;
            for (UserFeed userFeed : userFeeds) {
                List<Feed> feedList = userFeed.getFeeds();
                fillFeedList(feedList, llsid, tab);
            }
        } else {
            fillFeedList(feeds, llsid, tab);
        }

        return list;
    }

    /**
     * Shared by both branches. A null group list is skipped, and only feeds whose hasPassBack is
     * true are changed, in place.
     */
    private void fillFeedList(List<Feed> feeds, String llsid, int tab) {
        if (feeds == null) return;
        for (Feed feed : feeds) {
            if (feed.hasPassBack()) {
                feed.getPassBack().llsid = llsid;
                feed.getPassBack().type = tab;
            }
        }
    }
}
