/*
 * Declares the RPC calls that fetch a page of feed posts for a profile, each a POST declared with
 * the class-level rest/n/ path and its own path. Parameters go into a JSON body, the reply is
 * turned into a FeedListBean by FeedDeserializer and checked by BizNetLogicRecognize, and the
 * callback runs on the main thread. Each call returns an ICancelFeature for the request.
 */
package xyz.fenverio.lolita.business.main.profile.feed.apis;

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

import xyz.fenverio.lolita.business.main.home.feed.base.apis.FeedDeserializer;
import xyz.fenverio.lolita.business.main.home.feed.base.apis.bean.FeedListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/")
public interface IProfileFeedService extends IRpcService {

  /**
   * Fetches posts of the user given by user_id, paged with pcursor and count.
   */
  @LogicRecognize(BizNetLogicRecognize.class)
  @Post
  @Path("posts/userPosts")
  @Serializer(JsonSerializer.class)
  @Deserializer(FeedDeserializer.class)
  ICancelFeature fetchUserPosts(@BodyParameter("user_id") String userId,
      @BodyParameter("pcursor") String pcursor,
      @BodyParameter("count") int count,
      @CallThreadType(ThreadType.Main) IRpcService.Callback<FeedListBean> callback);

  /**
   * Same request shape without user_id, so the caller does not name the target user.
   */
  @LogicRecognize(BizNetLogicRecognize.class)
  @Post
  @Path("posts/mainProfileUserPosts")
  @Serializer(JsonSerializer.class)
  @Deserializer(FeedDeserializer.class)
  ICancelFeature fetchMainUserPosts(@BodyParameter("pcursor") String pcursor,
      @BodyParameter("count") int count,
      @CallThreadType(ThreadType.Main) IRpcService.Callback<FeedListBean> callback);
}
