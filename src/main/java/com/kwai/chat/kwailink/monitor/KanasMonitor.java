/*
 * Turns link events into custom stat events sent through the shared logger. Each onMonitor call
 * first derives at most one connection-status event: socket connect, launch or reconnect success,
 * or launch or reconnect failure. It then logs the full monitoring record. Packet callbacks add
 * flow-cost and message-send latency events. The instance keeps the user id and a count of
 * successful registers, and logoff resets both. If init has not run, the basic fields fall back to
 * global values.
 */
package com.kwai.chat.kwailink.monitor;

import android.os.SystemClock;
import android.util.Pair;

import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.client.LinkClientUtils;
import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.session.Request;
import com.kwai.chat.kwailink.session.SessionManager;
import com.kwai.chat.kwailink.utils.NetworkUtils;
import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.utils.JsonUtils;
import com.kwai.middleware.azeroth.utils.StringUtils2;
import com.kwai.middleware.azeroth.logger.CommonParams;
import com.kwai.middleware.azeroth.logger.CustomEvent;

import java.util.HashMap;
import java.util.Map;

class KanasMonitor implements IMonitor {

    private static final String TAG = "KanasMonitor";

    private static final int LINK_SUCCESS_CODE = 0;

    private static final String SDK_NAME = "link";

    /**
     * Sent as linkVersion in every event through getBasicLogInfoMap.
     */
    private String mLinkVersion = "2.3.18";
    private String mAppId;
    private String mImSdkVersion;
    private long mUserId;
    /**
     * Counts successful Basic.Register results since the last logoff. With a value above 1, later
     * handshake success and session failures are reported as reconnect events instead of launch
     * events. For example, the first register gives 1, so the event is launch; a second register
     * gives 2, so it is reconnect.
     */
    private int mRegisterSuccessCount;

    @Override
    public void init(int appId, String channel, String deviceId, long userId, String appVersion,
            String monitorUrl) {
        // Stored as text; getBasicLogInfoMap falls back to the global app id while this is empty.
        mAppId = String.valueOf(appId);
        mUserId = userId;

        // Cached here; if it is empty, getBasicLogInfoMap looks it up again on every event.
        mImSdkVersion = getImSdkVersion();
    }

    private String getImSdkVersion() {
        // The extension map may be absent, which gives ""; a missing key can still return null.
        if (KwaiLinkGlobal.getClientAppInfo().getExtensionInfoMap() != null) {
            return KwaiLinkGlobal.getClientAppInfo().getExtensionInfoMap().get("imsdkVersion");
        }
        return "";
    }

    @Override
    public void logoff() {
        // Clearing the register count means the next connection after logoff is reported as a
        // launch again.
        mUserId = 0;
        mRegisterSuccessCount = 0;
    }

    @Override
    public void onMonitor(String clientIp, String serverIp, int serverPort, String command,
            int errorCode, int cost, long seqId, int apnType, String apnName) {
        // The status event builds its own map, so it does not share fields with the record below.
        reportLoginStatus(command, errorCode, cost);

        Map<String, String> logInfoMap = getBasicLogInfoMap();
        logInfoMap.put("clientIp", clientIp);
        logInfoMap.put("serverIp", serverIp);
        logInfoMap.put("serverPort", String.valueOf(serverPort));
        logInfoMap.put(LogParamKey.COMMAND, command);
        logInfoMap.put(LogParamKey.ERROR_CODE, String.valueOf(errorCode));
        logInfoMap.put("cost", String.valueOf(cost));
        logInfoMap.put("seqId", String.valueOf(seqId));
        logInfoMap.put("apnType", String.valueOf(apnType));
        logInfoMap.put("apnName", apnName);
        logInfoMap.put("uid", String.valueOf(mUserId));
        // true selects the master session address rather than the last connect address.
        addServerAddress(logInfoMap, true);

        // Logger errors are swallowed so monitoring never throws back into the link code.
        try {
            Azeroth.get().getLogger().addCustomStatEvent(SDK_NAME, "", LogEventKey.IMSDK_TCPLINK_MONITOR_DATA, logInfoMap);
        } catch (Throwable t) {

        }
    }

    @Override
    public void onMonitorImmediately(String clientIp, String serverIp, int serverPort,
            String command, int errorCode, int cost, long seqId, int apnType, String apnName) {
        // Both entry points behave the same here, because the logger decides when to send.
        onMonitor(clientIp, serverIp, serverPort, command, errorCode, cost, seqId, apnType, apnName);
    }

    @Override
    public void deleteAllData() {

    }

    @Override
    public void onPacketData(PacketData packetData, Request requestMessage, int byteSize, boolean from) {
        // A zero send time means no latency event is produced, only the flow-cost event.
        long requestTime = 0;
        if (requestMessage != null) {
            requestTime = requestMessage.getSentTime();
        }

        if (packetData != null) {
            Map<String, String> logInfoMap = getBasicLogInfoMap();
            // 消息流量
            Map<String, String> logInfoMap_1 = new HashMap<>(logInfoMap);
            logInfoMap_1.put(LogParamKey.COMMAND, packetData.getCommand());
            logInfoMap_1.put(LogParamKey.FROM, from ? "sender" : "receiver");
            logInfoMap_1.put(LogParamKey.PACKET_LENGTH, String.valueOf(byteSize));

            // The flow-cost event uses its own sample rate, and this overload serialises the map
            // to JSON.
            reportCustomEvent(LogEventKey.IMSDK_NETWORK_FLOWCOST, packetData.getSubBiz(),
                    KwaiLinkGlobal.getNetworkFlowCostSampleRate(), logInfoMap_1);

            if (requestTime > 0) {
                // 消息请求耗时
                Map<String, Object> logInfoMap_2 = new HashMap<>(logInfoMap);
                logInfoMap_2.put(LogParamKey.COMMAND, packetData.getCommand());
                // Both values come from elapsedRealtime, so the request's sent time must use the
                // same clock; for example, sent at 1000 and now 1350 gives a timeCost of 350.
                long timeCost = SystemClock.elapsedRealtime() - requestTime;
                logInfoMap_2.put(LogParamKey.TIME_COST, timeCost);

                if (LinkClientUtils.isSuccessCode(packetData.getErrorCode())) { // 消息请求成功
                    reportCustomEvent(LogEventKey.IMSDK_TCPLINK_MESSAGESEND_SUCCESS,
                            packetData.getSubBiz(), JsonUtils.JSON.toJson(logInfoMap_2));
                } else { // 消息请求失败
                    // The error code is only added on failure, kept as a number because the map
                    // holds Objects.
                    logInfoMap_2.put(LogParamKey.ERROR_CODE, packetData.getErrorCode());
                    reportCustomEvent(LogEventKey.IMSDK_TCPLINK_MESSAGESEND_FAILED,
                            packetData.getSubBiz(), JsonUtils.JSON.toJson(logInfoMap_2));
                }
            }
        }
    }

    @Override
    public void onSendFailed(Request requestMessage, int errorCode) {
        if (requestMessage != null) {
            Map<String, String> logInfoMap = getBasicLogInfoMap();
            // The Object-valued copy keeps the error code numeric in the JSON.
            Map<String, Object> logInfoMap_1 = new HashMap<>(logInfoMap);
            logInfoMap_1.put(LogParamKey.COMMAND, requestMessage.getCommand());
            logInfoMap_1.put(LogParamKey.ERROR_CODE, errorCode);
            // The default "" covers requests without data, and reportCustomEvent also maps null to
            // "".
            String subBiz = "";
            if (requestMessage.getData() != null) {
                subBiz = requestMessage.getData().getSubBiz();
            }
            reportCustomEvent(LogEventKey.IMSDK_TCPLINK_MESSAGESEND_FAILED, subBiz,
                    JsonUtils.JSON.toJson(logInfoMap_1));
        }
    }

    private void reportLoginStatus(String command, int errorCode, int timeCost) {
        // A null name means nothing is reported; Basic.Register and unmatched commands take this
        // path.
        String eventName = null;
        Map<String, String> logInfoMap = getBasicLogInfoMap();
        switch (command) {
            case "Basic.Register":
                if (errorCode == LINK_SUCCESS_CODE) {
                    mRegisterSuccessCount++;
                }
                break;

            case "KwaiLink.Socket":
                if (errorCode == LINK_SUCCESS_CODE) {
                    eventName = LogEventKey.IMSDK_TCPLINK_SOCKET_CONNECT_SUCCESS;
                    logInfoMap.put(LogParamKey.TIME_COST, String.valueOf(timeCost));
                    addServerAddress(logInfoMap, true);
                } else {
                    eventName = LogEventKey.IMSDK_TCPLINK_SOCKET_CONNECT_FAILED;
                    logInfoMap.put(LogParamKey.ERROR_CODE, String.valueOf(errorCode));
                    addServerAddress(logInfoMap, false);
                }
                break;

            // After a handshake success is reported, control falls into the session case, so a
            // handshake with error code 2 also yields a failure event.
            case "Basic.Handshake":
                if (errorCode == LINK_SUCCESS_CODE) {
                    reportTCPLinkSuccessEvent();
                }
                // falls through to the session check

            case "KwaiLink.Session":
                // Only error code 2 produces a launch or reconnect failure here; other codes leave
                // eventName null.
                if (errorCode == 2) {
                    // pingResult is 1 when pinging the configured domain returns a positive value,
                    // and 2 otherwise.
                    int pingResult = 2;
                    if (NetworkUtils.ping(ConfigManager.getPingDomain()) > 0) {
                        pingResult = 1;
                    }
                    logInfoMap.put(LogParamKey.PING_RESULT, String.valueOf(pingResult));
                    // false selects the last connect address, since a failed session may have no
                    // master address.
                    addServerAddress(logInfoMap, false);
                    if (mRegisterSuccessCount > 1) {
                        // 注册成功给过一次以上的情况,我们则认为重连失败
                        eventName = LogEventKey.IMSDK_TCPLINK_RECONNECT_FAILED;
                    } else {
                        eventName = LogEventKey.IMSDK_TCPLINK_LAUNCH_FAILED;
                    }
                }
                break;
        }
        // Single report point for every branch; the empty-name check in reportCustomEvent drops
        // the null case.
        reportCustomEvent(eventName, "", KwaiLinkGlobal.getCommandSampleRatio(), logInfoMap);
    }

    private void reportTCPLinkSuccessEvent() {
        long sessionOpenTime = SessionManager.getInstance().getSessionOpenStartTime();
        long endTime = SystemClock.elapsedRealtime();
        // Requires a recorded open time and a later end time; for example, opened at 5000 and
        // ended at 5800 gives a timeCost of 800.
        if (sessionOpenTime > 0 && endTime > sessionOpenTime) {
            Map<String, String> logInfoMap = getBasicLogInfoMap();
            logInfoMap.put(LogParamKey.TIME_COST, String.valueOf(endTime - sessionOpenTime));
            String eventName = null;
            if (mRegisterSuccessCount > 1) {
                eventName = LogEventKey.IMSDK_TCPLINK_RECONNECT_SUCCESS;
            } else {
                eventName = LogEventKey.IMSDK_TCPLINK_LAUNCH_SUCCESS;
            }
            reportCustomEvent(eventName, "", KwaiLinkGlobal.getCommandSampleRatio(), logInfoMap);
        }
    }

    /**
     * Overload taking a String map and a caller-chosen sample ratio; the map becomes the JSON
     * value.
     */
    private void reportCustomEvent(String eventName, String subBiz, float sampleRatio,
            Map<String, String> contentMap) {
        try {
            if (!StringUtils2.isEmpty((CharSequence) eventName)) {
                CustomEvent customEvent = CustomEvent.builder().commonParams(CommonParams.builder()
                        .sdkName(SDK_NAME)
                        .subBiz(subBiz != null ? subBiz : "")
                        .sampleRatio(sampleRatio)
                        .build())
                        .key(eventName)
                        .value(JsonUtils.JSON.toJson(contentMap))
                        .build();
                Azeroth.get().getLogger().addCustomEvent(customEvent);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Overload taking JSON already serialised; it always uses the command sample ratio, and null
     * JSON becomes "".
     */
    private void reportCustomEvent(String eventName, String subBiz, String extJson) {
        try {
            if (!StringUtils2.isEmpty((CharSequence) eventName)) {
                CustomEvent customEvent = CustomEvent.builder().commonParams(CommonParams.builder()
                        .sdkName(SDK_NAME)
                        .subBiz(subBiz != null ? subBiz : "")
                        .sampleRatio(KwaiLinkGlobal.getCommandSampleRatio())
                        .build())
                        .key(eventName)
                        .value(StringUtils2.emptyIfNull(extJson))
                        .build();
                Azeroth.get().getLogger().addCustomEvent(customEvent);
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Returns a fresh map on every call, so callers may add fields freely.
     */
    private Map<String, String> getBasicLogInfoMap() {
        Map<String, String> logInfoMap = new HashMap<>();
        logInfoMap.put(LogParamKey.APP_ID, StringUtils2.isEmpty((CharSequence) mAppId) ? String.valueOf(KwaiLinkGlobal
                .getAppId()) : mAppId);
        logInfoMap.put(LogParamKey.IM_SDK_VERSION, StringUtils2.isEmpty((CharSequence) mImSdkVersion) ? getImSdkVersion() : mImSdkVersion);
        logInfoMap.put(LogParamKey.LINK_VERSION, mLinkVersion);
        return logInfoMap;
    }

    /**
     * true reads the master session address and false the last connect address; nothing is added
     * when the address is null.
     */
    private void addServerAddress(Map<String, String> logInfoMap, boolean isConnect) {
        Pair<String, Integer> serverAddress = null;
        if (isConnect) {
            serverAddress = SessionManager.getInstance().getMasterSessionServerAddress();
        } else {
            serverAddress = SessionManager.getInstance().getLastConnectAddress();
        }
        if (serverAddress != null) {
            logInfoMap.put(LogParamKey.SERVER_LINK_IP, serverAddress.first);
            logInfoMap.put(LogParamKey.SERVER_LINK_PORT, String.valueOf(serverAddress.second));
        }
    }

    /**
     * Field names used inside event payloads.
     */
    interface LogParamKey {
        String APP_ID = "appId";
        String IM_SDK_VERSION = "imsdkVersion";

        String LINK_VERSION = "linkVersion";

        String COMMAND = "command";
        String FROM = "from";
        String PACKET_LENGTH = "packetLength";
        String TIME_COST = "timeCost";

        String ERROR_CODE = "errorCode";

        String SERVER_LINK_IP = "serverLinkIp";
        String SERVER_LINK_PORT = "serverLinkPort";
        String PING_RESULT = "pingResult";
    }

    /**
     * Event names used as custom event keys.
     */
    interface LogEventKey {
        String IMSDK_TCPLINK_SOCKET_CONNECT_SUCCESS = "IMSDK_TCPLINK_SOCKET_CONNECT_SUCCESS";
        String IMSDK_TCPLINK_SOCKET_CONNECT_FAILED = "IMSDK_TCPLINK_SOCKET_CONNECT_FAILED";
        String IMSDK_TCPLINK_LAUNCH_SUCCESS = "IMSDK_TCPLINK_LAUNCH_SUCCESS";
        String IMSDK_TCPLINK_LAUNCH_FAILED = "IMSDK_TCPLINK_LAUNCH_FAILED";
        String IMSDK_TCPLINK_RECONNECT_SUCCESS = "IMSDK_TCPLINK_RECONNECT_SUCCESS";
        String IMSDK_TCPLINK_RECONNECT_FAILED = "IMSDK_TCPLINK_RECONNECT_FAILED";
        String IMSDK_TCPLINK_MESSAGESEND_SUCCESS = "IMSDK_TCPLINK_MESSAGESEND_SUCCESS";
        String IMSDK_TCPLINK_MESSAGESEND_FAILED = "IMSDK_TCPLINK_MESSAGESEND_FAILED";

        String IMSDK_NETWORK_FLOWCOST = "IMSDK_NETWORK_FLOWCOST";

        String IMSDK_TCPLINK_MONITOR_DATA = "IMSDK_TCPLINK_MONITOR_DATA";
    }
}
