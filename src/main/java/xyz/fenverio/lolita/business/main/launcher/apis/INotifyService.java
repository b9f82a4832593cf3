/*
 * Network interface for the home screen that posts to the notification count endpoint. Replies are
 * checked by BizNetLogicRecognize, and the callback is delivered on the main thread.
 */
package xyz.fenverio.lolita.business.main.launcher.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.business.main.launcher.apis.bean.NotifyCountBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

public interface INotifyService extends IRpcService {

  /**
   * Returns an ICancelFeature that can cancel the request. HomePresenter calls this on every
   * resume.
   */
  @Post
  @Path("rest/n/notify/count/new")
  @LogicRecognize(BizNetLogicRecognize.class)
  ICancelFeature fetchNotifyCount(@CallThreadType(ThreadType.Main) Callback<NotifyCountBean> callback);
}
