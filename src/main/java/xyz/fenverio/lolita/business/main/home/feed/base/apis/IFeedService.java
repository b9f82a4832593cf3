/*
 * Declares the feed endpoints as annotated POST methods under the rest/n/ prefix, so fetchHot, for
 * example, posts to rest/n/feed/hot. Each parameter marked @BodyParameter is sent as a body field
 * under the key it names. The two feed fetches also name a deserializer and a recognizer from this
 * package, which stamp pass-back data and validate feeds before the callback gets the result. The
 * other endpoints use only the base BizNetLogicRecognize. Every method returns an ICancelFeature
 * for its call.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.serializers.JsonSerializer;

import java.util.Map;

import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.MultiListBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/")
public interface IFeedService extends IRpcService {
    /**
     * The whole map is the request body, serialized by JsonSerializer, so callers choose its keys.
     * The callback is declared with ThreadType.Main.
     */
    @Post
    @Path("feed/hot")
    @Deserializer(FeedDeserializer.class)
    @Serializer(JsonSerializer.class)
    @LogicRecognize(FeedRecognize.class)
    ICancelFeature fetchHot(
            @BodyParameter Map<String, Object> body,
            @CallThreadType(ThreadType.Main) Callback<FeedListBean> callback
    );

    /**
     * Paging uses two cursors, pcursor and user_pcursor, sent alongside count and tab_id. The
     * result is a MultiListBean that may hold flat feeds or per-user feed groups.
     */
    @Post
    @Path("feed/following")
    @Deserializer(MultiFeedDeserializer.class)
    @Serializer(JsonSerializer.class)
    @LogicRecognize(MultiFeedRecognize.class)
    ICancelFeature fetchFollow(
            @BodyParameter("pcursor") String cursor,
            @BodyParameter("user_pcursor") String userPcursor,
            @BodyParameter("count") int count,
            @BodyParameter("tab_id") int tabId,
            @CallThreadType(ThreadType.Main) Callback<MultiListBean> callback
    );

    /**
     * No callback is declared, so the outcome of a like, or of an unlike when cancel is true, is
     * not handed back to the caller.
     */
    @Post
    @Path("photo/like")
    @LogicRecognize(BizNetLogicRecognize.class)
    ICancelFeature postLike(
            @BodyParameter("photo_id") String photoId,
            @BodyParameter("cancel") boolean cancel
    );

    @Post
    @Path("relation/follow")
    @LogicRecognize(BizNetLogicRecognize.class)
    ICancelFeature follow(
            @BodyParameter("user_id") String userId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback
    );

    @Post
    @Path("relation/unfollow")
    @LogicRecognize(BizNetLogicRecognize.class)
    ICancelFeature unfollow(
            @BodyParameter("user_id") String userId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback
    );

    @Post
    @Path("photo/delete")
    @LogicRecognize(BizNetLogicRecognize.class)
    ICancelFeature deleteSinglePicture(
            @BodyParameter("photo_id") String photoId,
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback
    );
}
