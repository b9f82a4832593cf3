/*
 * Declares the RPC service that posts a push provider's name and the token got from that provider
 * to the "bind" endpoint under the "rest/n/push/" path, as body fields "provider" and
 * "provider_token". The response is delivered to the callback as a PushTokenRegisterBean on a
 * worker thread, with PushNetLogicRecognize named as the logic recognizer. The call returns an
 * ICancelFeature.
 */
package com.android.kwai.foundation.push.token.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.push.framwork.net.PushNetLogicRecognize;
import com.android.kwai.foundation.push.token.apis.bean.PushTokenRegisterBean;

@Path("rest/n/push/")
public interface IPushTokenRegisterService extends IRpcService {

    /**
     * 对 Token 进行注册绑定操作。
     *
     * @param provider      提供者标识
     * @param providerToken 向 provider 申请到的 token
     * @param callback      用于处理结果的回调函数
     */
    @LogicRecognize(PushNetLogicRecognize.class)
    @Path("bind")
    @Post
    ICancelFeature registerToken(@BodyParameter("provider") String provider,
                                 @BodyParameter("provider_token") String providerToken,
                                 @CallThreadType(ThreadType.WorkThread) Callback<PushTokenRegisterBean> callback);
}
