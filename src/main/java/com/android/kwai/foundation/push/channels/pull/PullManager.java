/*
 * Polls the server for pending push messages, but only while push is enabled in the shared
 * PushManager config. The request carries the configured channel and app id, and its callback runs
 * on a worker thread. A non-null result is copied into a list and sent through the process
 * broadcast under the api channel. A failure sends the show broadcast instead, which asks the
 * processor to show the next message already stored.
 */
package com.android.kwai.foundation.push.channels.pull;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.channels.PushChannel;
import com.android.kwai.foundation.push.channels.pull.apis.IPushMessagePullService;
import com.android.kwai.foundation.push.core.broadcast.PushBroadcastHelper;
import com.android.kwai.foundation.push.framwork.net.PushRpcServiceFactory;
import com.android.kwai.foundation.push.model.bean.PushMessageList;

import java.util.ArrayList;

public final class PullManager {

    public static void pullMessages() {
        L.d("PushPullManager", "get() called");
        // Returns before the RPC service is built, so no network call is made while push is
        // disabled.
        if (!PushManager.SingletonHolder.getInstance().config.isPushEnabled()) {
            L.d("PushPullManager", "get: Push is closed!");
            return;
        }
        PushManager pushManager = PushManager.SingletonHolder.getInstance();
        IPushMessagePullService pushService = PushRpcServiceFactory.createRpcService(pushManager.appContext, IPushMessagePullService.class);
        // The config's channel fills the "sys" query parameter and its app id fills "did".
        pushService.get(pushManager.config.getChannel(), pushManager.config.getAppId(), new IRpcService.Callback<PushMessageList>() {

            @Override
            public final void onSuccess(PushMessageList messageList) {
                L.d("PushPullManager", "onSuccess() called with: messageList = [" + messageList + "]");
                if (messageList != null) {
                    PushBroadcastHelper.sendPushProcessBroadcast(new ArrayList<>(messageList.getPushMessages()), PushChannel.API.name);
                }
            }

            @Override
            public final void onFailure(Exception e, PushMessageList pushMessageList) {
                L.d("PushPullManager", "onFailure() called with: var1 = [" + e + "], pushMessageList = [" + pushMessageList + "]");
                PushBroadcastHelper.sendPushShowBroadcast();
            }

            @Override
            public final void onComplete(boolean canceled) {

            }
        });
    }

}
