/*
 * Declares the login-related remote calls under the rest/n/user path: logout, token refresh and
 * third-party login. Each is sent as a POST, its reply is checked by BizNetLogicRecognize, and the
 * result is delivered to a callback on the main thread. Every method returns an ICancelFeature,
 * and LoginManager obtains an implementation through RpcServiceHelper.createService.
 */
package xyz.fenverio.lolita.business.login.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.Map;

import xyz.fenverio.lolita.business.login.apis.bean.LoginBean;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;

@Path("rest/n/user")
public interface ILoginService extends IRpcService {
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/logout")
    @Post
    ICancelFeature postLogout(
            @CallThreadType(ThreadType.Main) Callback<BizBaseBean> callback
    );

    /**
     * LoginManager.refreshToken2 calls this with a null params map, so no body fields are supplied
     * by that caller.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/refreshToken")
    @Post
    ICancelFeature refreshToken(
            @BodyParameter Map<String, String> params,
            @CallThreadType(ThreadType.Main) Callback<LoginBean> callback
    );

    /**
     * Values are typed as Object, but LoginManager fills only two string entries: platform
     * ("facebook" or "google") and access_token.
     */
    @LogicRecognize(BizNetLogicRecognize.class)
    @Path("/thirdPlatformLogin")
    @Post
    ICancelFeature postThirdPlatformLogin(
            @BodyParameter Map<String, Object> params,
            @CallThreadType(ThreadType.Main) Callback<LoginBean> callback
    );
}
