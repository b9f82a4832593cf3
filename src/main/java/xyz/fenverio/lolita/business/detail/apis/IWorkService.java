/*
 * Declares a single POST endpoint, getPhotos under rest/n/photo/, which takes all requested ids in
 * one photo_ids body field. Its response goes through BizNetLogicRecognize and is parsed by
 * WorkDeserializer into a WorkListBean, which is handed to a callback on the main thread.
 */
package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.detail.apis.bean.WorkListBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/photo/")
public interface IWorkService extends IRpcService {
  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("getPhotos")
  @Post
  @Deserializer(WorkDeserializer.class)
  ICancelFeature fetchPhotos(@BodyParameter("photo_ids") String photoIds,
                             @CallThreadType(ThreadType.Main)
                                     Callback<WorkListBean> callback);
}
