/*
 * Declares the GET request to rest/lolita/push/get that pulls pending messages. The two string
 * arguments become the sys and did query parameters. The response passes through
 * PushNetLogicRecognize, and the callback is delivered on a worker thread.
 */
package com.android.kwai.foundation.push.channels.pull.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.method.Get;
import com.android.kwai.foundation.push.framwork.net.PushNetLogicRecognize;
import com.android.kwai.foundation.push.model.bean.PushMessageList;

@Path("rest/lolita/push/")
public interface IPushMessagePullService extends IRpcService {

    @LogicRecognize(PushNetLogicRecognize.class)
    @Path("get")
    @Get
    ICancelFeature get(@QueryParameter("sys") String sys, @QueryParameter("did") String deviceId,
            @CallThreadType(ThreadType.WorkThread) Callback<PushMessageList> callback);

}
