/*
 * Declares the comment RPC endpoints under rest/n/photo/comment: list, add, like and delete. All
 * of them are POST requests whose responses go through BizNetLogicRecognize, and each returns an
 * ICancelFeature for cancelling the call. List, add and delete deliver their typed result to a
 * callback on the main thread.
 */
package xyz.fenverio.lolita.business.detail.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.detail.apis.bean.AddResponseBean;
import xyz.fenverio.lolita.business.detail.apis.bean.CommentsBean;
import xyz.fenverio.lolita.business.detail.apis.bean.DeleteResponseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/photo/comment")
public interface ICommentService extends IRpcService {
  /**
   * Every entry in the caller's map is sent as a body field, so the caller chooses the keys.
   */
  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("/list")
  @Post
  ICancelFeature fetchComments(@BodyParameter Map<String, String> params,
                               @CallThreadType(ThreadType.Main)
                                   Callback<CommentsBean> callback);

  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("/add")
  @Post
  ICancelFeature addComments(@BodyParameter Map<String, String> params,
                             @CallThreadType(ThreadType.Main)
                               Callback<AddResponseBean> callback);

  /**
   * Sends the comment id and a cancel flag as body fields. With no callback, the caller gets only
   * the ICancelFeature back.
   */
  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("/like")
  @Post
  ICancelFeature postLike(@BodyParameter("comment_id") String commentId,
                          @BodyParameter("cancel") boolean cancel);

  @LogicRecognize(BizNetLogicRecognize.class)
  @Path("/delete")
  @Post
  ICancelFeature deleteComments(@BodyParameter Map<String, String> params,
                                @CallThreadType(ThreadType.Main)
                                  Callback<DeleteResponseBean> callback);
}
