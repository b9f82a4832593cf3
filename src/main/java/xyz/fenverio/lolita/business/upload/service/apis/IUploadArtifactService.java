/*
 * Declares the photo upload endpoint for the RPC framework. Its annotations mark the call as a
 * synchronous POST to rest/n/photo/upload, with the body built by IUploadArtifactSerializer, the
 * result typed as UploadBean, and BizNetLogicRecognize named as its logic checker. Extra query
 * parameters are passed in a separate map, and a progress listener is supplied with a main-thread
 * call type.
 */
package xyz.fenverio.lolita.business.upload.service.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.Serializer;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.upload.service.apis.bean.UploadBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public interface IUploadArtifactService extends IRpcService {

  @Sync(UploadBean.class)
  @Path("rest/n/photo/upload")
  @Serializer(IUploadArtifactSerializer.class)
  @LogicRecognize(BizNetLogicRecognize.class)
  @Post
  SyncResult<UploadBean> uploadArtifact(
      @BodyParameter("file") String filePath,
      @BodyParameter("cover") String coverPath,
      @BodyParameter("title") String title,
      @BodyParameter("photo_type") String type,
      @QueryParameter Map<String, String> params,
      @CallThreadType(ThreadType.Main) RequestProgressListener listener);
}
