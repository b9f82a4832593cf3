/*
 * A single shared instance drives the IM SDK session. registerConnectListener hooks connect to the
 * login-success event, connect either asks for the infra token or logs the SDK in, and disconnect
 * removes the listeners and logs out. The listener objects are fields, so the same instances are
 * added in connect and removed in disconnect. Sync results and incoming messages reach the rest of
 * the app only through EventPublish events and ImMessageInnerPushService.
 */
package xyz.fenverio.lolita.business.main.im.connect;

import cn.elnenia.android.lib.event.EventPublish;
import cn.elnenia.android.lib.event.UnConsumedEventListener;
import cn.elnenia.android.lib.utils.L;

import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.ConnectionListener;
import com.kwai.imsdk.ConversationListener;
import com.kwai.imsdk.KwaiIMManager;
import com.kwai.imsdk.SessionListener;
import com.kwai.imsdk.SyncListener;
import com.kwai.imsdk.internal.ImManagerInternal;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.List;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.business.login.helper.token.TokenPrepareManager;
import xyz.fenverio.lolita.business.main.im.service.ImMessageInnerPushService;
import xyz.fenverio.lolita.framework.services.apis.bean.InfraToken;

/**
 * Connects the IM SDK with the logged-in user's infra token, at start and after each login. A
 * login without an infra token fetches it first; the fetch connects when it arrives. Publishes
 * EVENT_IM_CONVERSATION_SYNC_FINISH whenever the SDK reports synced conversations, and
 * EVENT_IM_LOGOUT on disconnect. Messages received while the app is in the background go to
 * ImMessageInnerPushService, which turns them into notifications.
 */
public final class ImConnectHelper {
    private static final String TAG = "ImConnectHelper";

    /**
     * Guarded by the synchronized registerConnectListener, so the login listener is registered at
     * most once, however often it is called.
     */
    private boolean registered;

    private final UnConsumedEventListener<Object> loginListener = new UnConsumedEventListener<Object>() {
        @Override
        public void onUnconsumedEvent(String eventName, Object data) {
            connect();
        }
    };

    /**
     * Publishes the same sync-finished event on both connect and disconnect, so listeners refresh
     * in either case.
     */
    private final SessionListener conversationListener = new SessionListener() {
        @Override
        public void onConnected() {
            EventPublish.publish("EVENT_IM_CONVERSATION_SYNC_FINISH");
        }

        @Override
        public void onDisconnected() {
            EventPublish.publish("EVENT_IM_CONVERSATION_SYNC_FINISH");
        }
    };

    private final ConversationListener pushListener = new ConversationListener() {
        @Override
        public void onMessages(int conversationType, List<KwaiMsg> messages) {
            ImMessageInnerPushService.startPushService(conversationType, messages);
        }
    };

    private ImConnectHelper() {
    }

    public static final class SingletonHolder {
        /**
         * Created on the first getInstance, when the holder class is initialized; class
         * initialization runs once, so there is one instance.
         */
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
        // Logged out: there is nothing to connect with, and no token fetch is started.
        if (!loginManager.isLoggedIn()) {
            return;
        }
        InfraToken token = loginManager.getInfraToken();
        // Returns right after starting the token fetch, so no SDK listeners are added until a
        // token exists.
        if (token == null) {
            TokenPrepareManager.getInstance().prepareInfraToken();
            return;
        }
        // The listeners are added before login is called, so they are in place for whatever
        // callbacks the login produces.
        KwaiIMManager.getDefault().addSessionListener(conversationListener);
        KwaiIMManager.getDefault().addConversationListener(pushListener);
        KwaiIMManager.getDefault().login(token.getUserId(), token.getServiceToken(), token.getServiceId(),
                token.getServiceSecurity(), new ConnectionListener() {
                    @Override
                    public void onError(int connectionState) {
                        // Errors are only logged; there is no retry here, so the connection stays
                        // down until the next connect call, such as the next login.
                        L.i(TAG, "connection state " + connectionState);
                    }

                    @Override
                    public void onMessage(SyncListener syncListener) {
                    }
                });
    }

    /** Logs the IM SDK out (on logout): the conversations go away. */
    public void disconnect() {
        // The listeners come off before logout, so this helper's session listener cannot publish
        // during the logout; EVENT_IM_LOGOUT is published afterwards.
        KwaiIMManager.getDefault().removeSessionListener(conversationListener);
        KwaiIMManager.getDefault().removeConversationListener(pushListener);
        ImManagerInternal.getInstance().logout();
        EventPublish.publish("EVENT_IM_LOGOUT");
    }

    /** True while the IM link can send: conversations can be read and messages sent. */
    public boolean isConnected() {
        return KwaiSignalManager.getInstance().isSendAvailableState();
    }
}
