package xyz.fenverio.lolita.business.main.im.api;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.im.api.bean.ImUserListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

/**
 * The chat partners' user infos (names, avatars, a few photos) and the recommended people to chat
 * with. Callbacks run on the main thread.
 */
@Path("rest/n/im/user")
public interface ImUserService extends IRpcService {

  /**
   * userIds: comma separated.
   */
  @Post
  @Path("/info")
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature getUserInfoById(@BodyParameter("user_ids") String userIds,
      @CallThreadType(ThreadType.Main) Callback<ImUserListBean> callback);

  /**
   * pcursor "" with refresh "true" is the first page; the answer's pcursor is "no_more" at the end.
   */
  @Post
  @Path("/recommend")
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchRecommendUserMore(@BodyParameter("pcursor") String pcursor,
      @BodyParameter("refresh") String refresh,
      @CallThreadType(ThreadType.Main) Callback<ImUserListBean> callback);
}
