/*
 * Reports to the server's statistic endpoint that a push message was received. A single instance
 * comes from InstanceHolder. logMessageReceived2 first calls ensureServiceReady so pushService
 * exists, then builds a flat request map from the message and status. It sends that map with a
 * StatisticAckCallback that only logs the outcome.
 */
package com.android.kwai.foundation.push.statistic;

import cn.elnenia.android.lib.utils.L;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.push.framwork.base.bean.PushBaseBean;
import com.android.kwai.foundation.push.framwork.net.PushRpcServiceFactory;
import com.android.kwai.foundation.push.PushManager;
import com.android.kwai.foundation.push.model.bean.PushMessage;
import com.android.kwai.foundation.push.statistic.apis.IPushStatisticService;

import java.util.HashMap;
import java.util.Map;

public final class PushStatisticManager {

    private PushStatisticManager() {
    }

    /**
     * The instance is created when InstanceHolder is first loaded, so every caller of getInstance
     * shares one manager and its pushService.
     */
    public static final class InstanceHolder {
        private static PushStatisticManager instance = new PushStatisticManager();

        public static PushStatisticManager getInstance() {
            return instance;
        }
    }

    public IPushStatisticService pushService;

    /**
     * Creates the RPC proxy once, using the application context held by PushManager; later calls
     * reuse it.
     */
    public void ensureServiceReady() {
        if (pushService == null) {
            pushService = PushRpcServiceFactory.createRpcService(PushManager.SingletonHolder.getInstance().appContext, IPushStatisticService.class);
        }
    }

    public void logMessageReceived2(PushMessage message, String pushStatus) {
        L.d("PushStatisticManager", "logMessageReceived() called with: "
                + "message = [" + message + "], pushStatus = [" + pushStatus + "]");
        // A null message or status is logged and dropped, so no request is sent.
        if (message == null || pushStatus == null) {
            L.e("PushStatisticManager", "logMessageClicked: at last one of the params is null");
            return;
        }
        ensureServiceReady();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("provider", message.getChannel());
        map.put("message_id", message.getId());
        map.put("server_key", message.getServerKey());
        map.put("process_status", pushStatus);
        // startup_source is always sent as an empty string from this path.
        map.put("startup_source", "");
        pushService.receiveEventStatistic(map, new StatisticAckCallback(this));
    }

    /** Logs the server's answer to a statistic report (receive here, click in DispatcherActivity). */
    public static final class StatisticAckCallback implements IRpcService.Callback<PushBaseBean> {
        private final PushStatisticManager manager;

        public StatisticAckCallback(PushStatisticManager manager) {
            this.manager = manager;
        }

        /**
         * Success and failure only log the result; the report is never retried and no state
         * changes.
         */
        @Override
        public void onSuccess(PushBaseBean result) {
            L.d("PushStatisticManager", "onSuccess() called with: "
                    + "var1 = [" + result + "]");
        }

        @Override
        public void onFailure(Exception exception, PushBaseBean pushBaseBean) {
            L.d("PushStatisticManager", "onFailure() called with: "
                    + "var1 = [" + exception + "]" +
                    ", pushBaseBean = [" + pushBaseBean + "]");
        }

        @Override
        public void onComplete(boolean success) {
        }
    }
}
