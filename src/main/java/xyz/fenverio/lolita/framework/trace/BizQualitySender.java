/*
 * Uploads batches of network cost records for the quality-reporting library. sendSync turns the
 * list into JSON and posts it synchronously through an RPC interface that RpcServiceHelper builds
 * once in the constructor. The call blocks until the server answers, and its success flag becomes
 * the return value.
 */
package xyz.fenverio.lolita.framework.trace;

import cn.elnenia.android.lib.ContextProvider;

import com.android.kwai.event.impl.quality.IQualitySender;
import com.android.kwai.event.impl.quality.net.NetCostInfo;
import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.SyncResult;
import com.android.kwai.foundation.network.core.annotation.BodyParameter;
import com.android.kwai.foundation.network.core.annotation.LogicRecognize;
import com.android.kwai.foundation.network.core.annotation.Path;
import com.android.kwai.foundation.network.core.annotation.Sync;
import com.android.kwai.foundation.network.core.annotation.method.Post;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.fenverio.lolita.framework.base.beans.BizBaseBean;
import xyz.fenverio.lolita.framework.net.BizNetLogicRecognize;
import xyz.fenverio.lolita.framework.net.RpcServiceHelper;

/**
 * 发送网络质量数据
 */
public final class BizQualitySender implements IQualitySender {
    /**
     * Proxy created once per sender and reused by every sendSync call.
     */
    private IQualitySendRpc rpc;

    public BizQualitySender() {
        rpc = RpcServiceHelper.createService(ContextProvider.getContext(), IQualitySendRpc.class);
    }

    @Override
    public final boolean sendSync(List<NetCostInfo> data) {
        // Having nothing to send counts as success, so a null or empty list makes no request.
        if (data == null || data.isEmpty()) {
            return true;
        }
        Map<String, String> params = new HashMap<>();
        Gson gson = new Gson();
        // The whole list goes in one form field as a JSON array string; for example, two records
        // become a single value shaped like [{...},{...}].
        params.put("net_cost_info_array", gson.toJson(data));

        SyncResult<BizBaseBean> syncResult = rpc.sendLog(params);
        return syncResult.isSuccess();
    }

    interface IQualitySendRpc extends IRpcService {
        @Post
        @Path("rest/n/log/performance")
        @Sync(BizBaseBean.class)
        @LogicRecognize(BizNetLogicRecognize.class)
        SyncResult<BizBaseBean> sendLog(@BodyParameter Map<String, String> params);
    }
}
