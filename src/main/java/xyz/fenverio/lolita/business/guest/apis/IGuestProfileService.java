/*
 * Declares a single RPC call that posts a user id, sent as the body field user_id, to the relation
 * block path and returns a handle that can cancel the request.
 */
package xyz.fenverio.lolita.business.guest.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

public interface IGuestProfileService extends IRpcService {
    @Path("/rest/n/relation/block")
    @Post
    ICancelFeature blacklistUser(@BodyParameter("user_id") String str); // 拉黑用户
}
