/*
 * Parses a hot-feed response with the base bean deserializer, then copies the list's llsid and
 * type into the pass-back object of each feed that has one. After this, every such feed carries
 * the context of the list it arrived in. IFeedService.fetchHot names this class as its
 * deserializer.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.Feed;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;

public class FeedDeserializer extends BeanDeserializer {
    @Override
    public Object deserialize(Response response, Class clazz) throws IOException {
        final FeedListBean list = (FeedListBean) super.deserialize(response, clazz);
        // A null parse result is passed back as is, with nothing stamped.
        if (list == null) {
            return null;
        }
        final String llsid = list.getLlsid();
        final int tab = list.getType();
        List<Feed> feeds = list.getFeeds();
        // A null feed list is treated as empty, so the parsed bean is returned without any feed
        // being touched.
        for (Feed feed : feeds == null ? Collections.<Feed>emptyList() : feeds) {
            if (feed.hasPassBack()) {
                feed.getPassBack().llsid = llsid;
                feed.getPassBack().type = tab;
            }
        }
        return list;
    }
}
