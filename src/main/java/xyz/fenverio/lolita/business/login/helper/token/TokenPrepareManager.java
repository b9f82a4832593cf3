/*
 * A single shared instance gates requests with the requesting flag, which is set before the call
 * and cleared in onComplete. Only a non-null token that LoginManager accepts leads to an IM
 * connect.
 */
package xyz.fenverio.lolita.business.login.helper.token;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.foundation.network.IRpcService;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.main.im.connect.ImConnectHelper;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import xyz.fenverio.lolita.framework.services.apis.ImApiService;
import xyz.fenverio.lolita.framework.services.apis.bean.TokenBean;

/**
 * Fetches the infra token (the IM service token) for the logged-in user, keeps it in the login
 * and connects the IM SDK with it; one request at a time, none when logged out.
 */
public final class TokenPrepareManager {
    private static final TokenPrepareManager INSTANCE = new TokenPrepareManager();

    /**
     * True from the request until onComplete; calls to prepareInfraToken in that window return at
     * once.
     */
    private boolean requesting;

    private TokenPrepareManager() {
    }

    public static TokenPrepareManager getInstance() {
        return INSTANCE;
    }

    public void prepareInfraToken() {
        // Being logged out also returns before the flag is touched, so no request starts.
        if (requesting || !LoginManager.SingletonHolder.getInstance().isLoggedIn()) {
            return;
        }
        requesting = true;
        RpcServiceHelper.createService(ContextProvider.getContext(), ImApiService.class)
                .getInfraToken(new IRpcService.CallbackAdapter<TokenBean>() {
                    @Override
                    public void onSuccess(TokenBean data) {
                        // A null bean or token skips everything, and when updateInfraToken returns
                        // false connect is not called.
                        if (data != null && data.getInfraToken() != null
                                && LoginManager.SingletonHolder.getInstance().updateInfraToken(data.getInfraToken())) {
                            ImConnectHelper.SingletonHolder.getInstance().connect();
                        }
                    }

                    @Override
                    public void onComplete(boolean success) {
                        // Cleared whatever the outcome, so the next prepareInfraToken call can
                        // request again.
                        requesting = false;
                    }
                });
    }
}
