/*
 * Uploads exposure log text for the real-show log library. accept posts the string synchronously
 * to the show-log endpoint and reports whether the server accepted it. The RPC proxy is built once
 * in the constructor, and each call adds the device id and the logged-in user id as query
 * parameters.
 */
package xyz.fenverio.lolita.framework.trace;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.QueryParameter;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;

import java.util.HashMap;
import java.util.Map;

import xyz.fenverio.lolita.business.login.helper.LoginManager;
import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.data.device.ScreenSize;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;
import com.velbeno.gifshow.log.realshow.UploadFilter;

/**
 * 上传曝光日志
 */
public final class BizRealShowSender implements UploadFilter {
    private ISendRpc rpc;

    public BizRealShowSender() {
        rpc = RpcServiceHelper.createService(ContextProvider.getContext(), ISendRpc.class);
    }

    @Override
    public final boolean accept(String data) {
        // A null or empty string is reported as accepted, and no request is made.
        if (data == null || data.length() == 0) {
            return true;
        }
        Map<String, String> bodyParams = new HashMap<>();
        // The log text travels in the request body under the single field log, while the
        // identifiers go in the query string.
        bodyParams.put("log", data);

        Map<String, String> params = new HashMap<>();
        params.put("did", ScreenSize.getDeviceId());
        params.put("ud", LoginManager.SingletonHolder.getInstance().getUserId2());

        SyncResult<BizBaseBean> syncResult = rpc.sendLog(bodyParams, params);
        return syncResult.isSuccess();
    }

    /**
     * Declarative POST to rest/n/log/show. The first map becomes the form body and the second
     * becomes the query, and replies are parsed as BizBaseBean and checked by
     * BizNetLogicRecognize.
     */
    interface ISendRpc extends IRpcService {
        @Post
        @Path("rest/n/log/show")
        @Sync(BizBaseBean.class)
        @LogicRecognize(BizNetLogicRecognize.class)
        SyncResult<BizBaseBean> sendLog(@BodyParameter Map<String, String> bodyParams,
                                        @QueryParameter Map<String, String> params);
    }
}
