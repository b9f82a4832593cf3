/*
 * Declares the remote calls that load a user's profile. Both methods POST to the same endpoint,
 * rest/n/user/profile, with the user id sent as the body field "user_id", and parse the reply as a
 * ProfileBean. BizNetLogicRecognize is applied to each response.
 */
package xyz.fenverio.lolita.business.main.profile.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.profile.apis.bean.ProfileBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n")
public interface IProfileService extends IRpcService {

  /**
   * Asynchronous form: the callback is delivered on the main thread, and the returned
   * ICancelFeature lets the caller cancel the request.
   */
  @Post
  @Path("/user/profile")
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchProfileUserInfo(@BodyParameter("user_id") String userId,
      @CallThreadType(ThreadType.Main) IRpcService.Callback<ProfileBean> callback);

  /**
   * Blocking form of the same request; it returns the outcome wrapped in SyncResult instead of
   * using a callback.
   */
  @Post
  @Path("/user/profile")
  @LogicRecognize(BizNetLogicRecognize.class)
  @Sync(ProfileBean.class)
  SyncResult<ProfileBean> syncFetchProfileUserInfo(@BodyParameter("user_id") String userId);
}
