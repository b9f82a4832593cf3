/*
 * Declares the POST calls that send push receive and click statistics. Each call takes a request
 * body built from a map, returns an ICancelFeature, and delivers the reply to a callback as a
 * PushBaseBean.
 */
package com.android.kwai.foundation.push.statistic.apis;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.push.framwork.base.bean.PushBaseBean;
import com.android.kwai.foundation.push.framwork.net.PushNetLogicRecognize;

import java.util.Map;

/**
 * The interface-level path is the shared prefix for both methods' stat paths.
 */
@Path("rest/n/push/")
public interface IPushStatisticService extends IRpcService {

    /**
     * The callback is marked to run on a worker thread, so it must not touch views directly.
     */
    @Path("stat/receive")
    @Post
    @LogicRecognize(PushNetLogicRecognize.class)
    ICancelFeature receiveEventStatistic(@BodyParameter Map<String, Object> requestMap, @CallThreadType(ThreadType.WorkThread) Callback<PushBaseBean> callback);

    @Path("stat/click")
    @Post
    @LogicRecognize(PushNetLogicRecognize.class)
    ICancelFeature clickEventStatistic(@BodyParameter Map<String, Object> requestMap, @CallThreadType(ThreadType.WorkThread) Callback<PushBaseBean> callback);
}
