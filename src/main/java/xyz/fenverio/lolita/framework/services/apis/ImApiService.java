/*
 * Declares the RPC call that fetches the infra token: a POST to rest/n/user/getInfraToken whose
 * JSON response JsonSerializer parses into TokenBean. BizNetLogicRecognize judges the
 * business-level result, and the callback runs on the main thread. The returned ICancelFeature
 * lets the caller cancel the request.
 */
package xyz.fenverio.lolita.framework.services.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.serializers.JsonSerializer;

import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;
import xyz.fenverio.lolita.framework.services.apis.bean.TokenBean;

@Path("rest/n/")
public interface ImApiService extends IRpcService {

  @Path("user/getInfraToken")
  @Post
  @Serializer(JsonSerializer.class)
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature getInfraToken(@CallThreadType(ThreadType.Main) IRpcService.Callback<TokenBean> callback);
}
