/*
 * Declares the home cold-start request as an RPC service interface; the interface-level path
 * combines with each method's path.
 */
package xyz.fenverio.lolita.business.main.home.launcher.apis;

import com.android.kwai.foundation.ab.ABInterceptor;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Interceptor;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.main.home.launcher.apis.bean.ColdStartBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/")
public interface IHomeApi extends IRpcService {
  /**
   * Posts to rest/n/config/coldStart, sending baseRequest as query parameters and queryMap as the
   * body, through ABInterceptor and BizNetLogicRecognize. The ColdStartBean callback runs on the
   * main thread, and the returned ICancelFeature can cancel the call.
   */
  @Path("config/coldStart")
  @Interceptor(ABInterceptor.class)
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchColdStart(
	  @QueryParameter Map<String, String> baseRequest,
	  @BodyParameter Map<String, String> queryMap,
	  @CallThreadType(ThreadType.Main) Callback<ColdStartBean> responseCallback
  );
}
