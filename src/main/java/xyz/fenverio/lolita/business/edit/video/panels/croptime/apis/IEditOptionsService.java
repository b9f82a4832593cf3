/*
 * Declares the POST call to "rest/n/config/encodeConfig", whose response is delivered as an
 * EncodeConfig to a callback run on the main thread. The returned ICancelFeature lets the caller
 * cancel the request.
 */
package xyz.fenverio.lolita.business.edit.video.panels.croptime.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.edit.video.panels.croptime.apis.bean.EncodeConfig;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public interface IEditOptionsService extends IRpcService {
  @Path("rest/n/config/encodeConfig")
  @Post
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchEditOptions(@CallThreadType(ThreadType.Main) Callback<EncodeConfig> callback);
}
