/*
 * Declares two POST calls under rest/n/config/. The library call loads the navigation folders, and
 * library/getPhotos fetches a page of photos for one classification id. Each call returns an
 * ICancelFeature and delivers its result to a callback on the main thread.
 */
package xyz.fenverio.lolita.business.main.pick.tabs.common.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickNavBean;
import xyz.fenverio.lolita.business.main.pick.tabs.common.apis.bean.PickPhotosBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/config/")
public interface IPickService extends IRpcService {

  /**
   * Uses PickNavLogicRecognize, which also fails a response whose folder list is missing or empty.
   */
  @LogicRecognize(PickNavLogicRecognize.class)
  @Path("library")
  @Post
  ICancelFeature loadPickNavData(
      @CallThreadType(ThreadType.Main) IRpcService.Callback<PickNavBean> callback);

  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("library/getPhotos")
  @Post
  ICancelFeature fetchPhotos(@BodyParameter("page_size") int pageSize ,
      @BodyParameter("pcursor") String pcursor,
      @BodyParameter("classification_id") int classificationId,
      @CallThreadType(ThreadType.Main) IRpcService.Callback<PickPhotosBean> callback);
}
