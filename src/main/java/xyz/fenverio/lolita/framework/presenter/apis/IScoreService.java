/*
 * Declares the RPC endpoint that stores a rating: record sends a POST to /rest/n/score/record with
 * the score as body parameter "score", using BizNetLogicRecognize as its logic recognizer.
 */
package xyz.fenverio.lolita.framework.presenter.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("/rest/n/score")
public interface IScoreService extends IRpcService {

  @Post
  @Path("/record")
  @LogicRecognize(BizNetLogicRecognize.class)
  void record(@BodyParameter("score") int score);
}
