package xyz.fenverio.lolita.business.main.im.connect;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.utils.L;

import com.kwai.imsdk.ConnectionListener;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.SyncListener;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.helper.token.TokenPrepareManager;
import xyz.fenverio.lolita.framework.services.apis.bean.InfraToken;

/**
 * Connects the IM SDK with the logged-in user's infra token, at start and after each login. A
 * login without an infra token fetches it first; the fetch connects when it arrives.
 */
public final class ImConnectHelper {
    private static final String TAG = "ImConnectHelper";

    private boolean registered;

    private final UnConsumedEventListener<Object> loginListener = new UnConsumedEventListener<Object>() {
        @Override
        public void onUnconsumedEvent(String eventName, Object data) {
            connect();
        }
    };

    private ImConnectHelper() {
    }

    public static final class SingletonHolder {
        private static final ImConnectHelper INSTANCE = new ImConnectHelper();

        public static ImConnectHelper getInstance() {
            return INSTANCE;
        }
    }

    /** Connects again after every login. */
    public synchronized void registerConnectListener() {
        if (!registered) {
            registered = true;
            EventPublish.register("EVENT_ON_LOGIN_SUCCESS", loginListener);
        }
    }

    public void connect() {
        LoginManager loginManager = LoginManager.SingletonHolder.getInstance();
        if (!loginManager.isLoggedIn()) {
            return;
        }
        InfraToken token = loginManager.getInfraToken();
        if (token == null) {
            TokenPrepareManager.getInstance().prepareInfraToken();
            return;
        }
        KwaiIMManager.getDefault().login(token.getUserId(), token.getServiceToken(), token.getServiceId(),
                token.getServiceSecurity(), new ConnectionListener() {
                    @Override
                    public void onError(int connectionState) {
                        L.i(TAG, "connection state " + connectionState);
                    }

                    @Override
                    public void onMessage(SyncListener syncListener) {
                    }
                });
    }
}
