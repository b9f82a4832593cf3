/*
 * Declares the single POST call that fetches A/B config; ABFetcher builds it through
 * IRpcService.Factory. The annotations give the network layer the path and the did and user_id
 * body parameters. They also say the response is read into an ABBean, that ABRecognize decides
 * success, and that the callback runs on the main thread. ABFetcher ignores the returned
 * ICancelFeature.
 */
package com.android.kwai.foundation.ab;

import android.support.annotation.Keep;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.ThreadType;
import com.android.kwai.foundation.network.core.ICancelFeature;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.CallThreadType;
import com.android.kwai.foundation.network.core.annotation.Deserializer;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.android.kwai.foundation.network.core.deserializers.BeanDeserializer;

@Keep
interface IABRpcService extends IRpcService {

    @Path("rest/n/config/abtest")
    @Post()
    @Deserializer(BeanDeserializer.class)
    @LogicRecognize(ABRecognize.class)
    ICancelFeature updateConfig(@BodyParameter("did") String did,
                                @BodyParameter("user_id") String userId,
                                @CallThreadType(ThreadType.Main) Callback<ABBean> callback);
}
