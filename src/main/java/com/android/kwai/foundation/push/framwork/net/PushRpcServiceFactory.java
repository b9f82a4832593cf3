package com.android.kwai.foundation.push.framwork.net;

import android.content.Context;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.PushManager;

public final class PushRpcServiceFactory {
    //uses an app's context, please consider use application's context to create RpcService
    public static <T extends IRpcService> T createRpcService(Context context, Class<T> rpcServiceCls) {
        // Each call builds a new client factory. The service is keyed with the app key from the
        // current PushManager config.
        return  IRpcService.Factory
            .newFactory(context, new PushOkHttpClientFactory(context))
            .newRpcService(rpcServiceCls, PushManager.SingletonHolder.getInstance().config.getAppKey());
    }
}
