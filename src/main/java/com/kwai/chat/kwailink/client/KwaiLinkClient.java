/*
 * Gives an app process one client for a KwaiLink service that runs behind the IService interface,
 * reached through a KwaiLinkServiceConnector. Nearly every instance method follows one pattern:
 * fetch the remote service, forward the call, and on a null service or a RemoteException log the
 * problem and return a fixed fallback instead of throwing. Listener setters add the listener to a
 * per-instance callback object and hand that object to the service. sendSync is built on
 * sendAsync: it completes a waiting task from the send listener and cancels the send when the wait
 * times out. Static state is shared by all instances: the connector, the created-service listener
 * and three fallback listener sets.
 */
package com.kwai.chat.kwailink.client;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.IService;
import com.kwai.chat.kwailink.base.KwaiLinkException;
import com.kwai.chat.kwailink.client.internal.ClientLinkEventCallback;
import com.kwai.chat.kwailink.client.internal.ClientPacketCallback;
import com.kwai.chat.kwailink.client.internal.ClientPushNotifierCallback;
import com.kwai.chat.kwailink.client.internal.ClientSendPacketCallback;
import com.kwai.chat.kwailink.client.internal.KwaiLinkServiceConnector;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.data.PushTokenInfo;
import com.kwai.chat.kwailink.debug.LinkMyLogLevelControl;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Holds no lock around the connector or the callbacks, so each call reads whatever the shared
 * connector returns at that moment.
 */
public class KwaiLinkClient {
    /**
     * Tag passed to every MyLog call in this class.
     */
    private static final String TAG = "KLClient";

    @Deprecated
    private static KwaiLinkClient sInstance;
    /**
     * Static, yet assigned in the constructor, so every instance shares it and the last client
     * constructed replaces the connector that all earlier instances use. It is null until the
     * first constructor runs.
     */
    private static KwaiLinkServiceConnector sServiceConnector;

    /**
     * Stored and read only through the static setter and getter below.
     */
    private static ServiceCreatedListener sServiceCreatedListener;

    /**
     * These three sets are static and shared across instances. Additions lock on the set itself,
     * and the getters return the live set object itself rather than a copy, so readers that
     * iterate it should lock the same set.
     */
    private final static HashSet<PacketReceiveListener> IPC_FALLBACK_PACKET_RECEIVE_LISTENER_SET = new HashSet<>();
    private final static HashSet<PushNotifierListener> IPC_FALLBACK_PUSH_NOTIFIER_LISTENER_SET = new HashSet<>();
    private final static HashSet<LinkEventListener> IPC_FALLBACK_LINK_EVENT_LISTENER_SET = new HashSet<>();

    /**
     * One callback object per event kind lives with each instance. Every set...Listener call adds
     * its listener to the same object and passes that same object to the service again.
     */
    private ClientLinkEventCallback mClientLinkEventCallback = new ClientLinkEventCallback(null);
    private ClientPacketCallback mClientPacketCallback = new ClientPacketCallback(null);
    private ClientPushNotifierCallback mClientPushNotifierCallback = new ClientPushNotifierCallback(null);

    /**
     * Builds a new connector from the context and the two lifecycle listeners, then stores it in
     * the static field, replacing any connector an earlier instance created.
     */
    public KwaiLinkClient(Context context, KwaiLinkServiceConnectedListener connectedListener,
                          KwaiLinkServiceDiedListener serviceDiedListener) {
        this.sServiceConnector = new KwaiLinkServiceConnector(context, connectedListener, serviceDiedListener);
    }

    /**
     * 获取kwailink service的和Link的连接状态
     */
    public int getKwaiLinkConnectState() {
        // Every log line in this class sits behind a LinkMyLogLevelControl check, so the static
        // setEnable...Log switches below silence it.
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getKwaiLinkConnectState");
        }
        try {
            // The remote service can be null, for example before the connector has bound, so each
            // method checks before calling it.
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                return remoteService.getKwaiLinkConnectState();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getKwaiLinkConnectState but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getKwaiLinkConnectState " + e.getMessage());
            }
        }
        // Returns 0 both when the service is missing and when the call fails.
        // isKwaiLinkDisconnected treats 0 as not connected, so an unreachable service reads as
        // disconnected rather than as an error.
        return 0;
    }

    /**
     * 获取是否具有sesstionKey和ServiceToken
     */
    public boolean hasServiceTokeAndSessionKey() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "hasServiceTokeAndSessionKey");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // Answers whether the remote side holds both a service token and a session key.
                return remoteService.hasServiceTokeAndSessionKey();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "hasServiceTokeAndSessionKey but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when hasServiceTokeAndSessionKey " + e.getMessage());
            }
        }
        // False covers a missing service, a failed call and a real absence of the token or key,
        // and callers cannot tell these apart.
        return false;
    }

    /**
     * 当前KwaiLink客户端进程是否处于后台模式
     * @param isBackground true: 后台模式
     *                     false: 前台模式
     */
    public void setBackground(boolean isBackground) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setBackground");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // When the service is null the flag is dropped, not queued, so the caller must set
                // it again once the service is connected.
                remoteService.setBackground(isBackground);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setBackground but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setBackground " + e.getMessage());
            }
        }
    }

    /**
     * 当有需求要主动触发KwaiLink重连逻辑时可以使用此方法
     */
    public void forceReconnet() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "forceReconnet");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // A missing service or a failed call is only logged, so the caller cannot tell
                // whether a reconnect was actually triggered.
                remoteService.forceReconnet();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "forceReconnet but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when forceReconnet " + e.getMessage());
            }
        }
    }

    /**
     * Forwards a reset request to the remote service. Like the other void methods, it quietly does
     * nothing if the service is not available.
     */
    public void resetKwaiLink() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "resetKwaiLink");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                remoteService.resetKwaiLink();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "resetKwaiLink but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when resetKwaiLink " + e.getMessage());
            }
        }
    }

    /**
     * 用户调用此方法进行登出
     */
    public void logoff() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "logoff");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // A logoff attempted while the service is null is lost, and nothing is sent later.
                remoteService.logoff();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "logoff but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when logoff " + e.getMessage());
            }
        }
    }

    /**
     * dump Link的Native heap
     * @param filePath dump文件中存储的路径(本地路径)
     */
    public void dumpLinkHeap(String filePath) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "dumpLinkHeap");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The path is handed to the remote process as given, so it must name a place that
                // process can write to.
                remoteService.dumpLinkHeap(filePath);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "dumpLinkHeap but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when dumpLinkHeap " + e.getMessage());
            }
        }
    }

    /**
     * 设置应用的厂商推送token列表
     * @param list 厂商推送token列表
     */
    public void setPushTokenInfoList(List<PushTokenInfo> list) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setPushTokenInfoList");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The list goes across the IPC boundary unchanged, with no null or empty check on
                // this side.
                remoteService.setPushTokenList(list);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setPushTokenInfoList but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPushTokenInfoList " + e.getMessage());
            }
        }
    }

    /**
     * 初始化KwaiLink
     * @param userId
     * @param serviceToken
     * @param sSecurity
     * @return 远程服务不可用或调用失败时返回false
     */
    public boolean init(String userId, String serviceToken, String sSecurity) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "init");
        }
        try {
            // init reports success only if the remote call returns without throwing. A missing
            // service or a RemoteException gives false, so callers can retry.
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                remoteService.init(userId, serviceToken, sSecurity);
                return true;
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "init but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when init " + e.getMessage());
            }
        }
        return false;
    }

    /**
     * 设置国家码和KwaiLink默认服务器集合
     *
     * @param countryCode 国家码
     * @param countryDefaultIps 国家对应的
     * @see KwaiLinkDefaultServerInfo
     */
    public void setCountryCode(String countryCode, KwaiLinkDefaultServerInfo countryDefaultIps) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setCountryCode");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The country code and its default server info go across together in one call.
                remoteService.setCountryCode(countryCode, countryDefaultIps);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setCountryCode but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setCountryCode " + e.getMessage());
            }
        }
    }

    /**
     * 获取服务器返回的，用于进行PacketData的发送或接收获取的服务器地址
     *
     * @return 远程服务不可用或调用失败时返回null
     */
    public String getMasterSessionServerAddress() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getMasterSessionServerAddress");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // May return null even when the service exists, if the remote side has no address
                // yet. A missing service also gives null.
                return remoteService.getMasterSessionServerAddress();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getMasterSessionServerAddress but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getMasterSessionServerAddress " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * 获取与服务器同步后的时间戳
     *
     * @return 远程服务不可用或调用失败时返回本地时间
     */
    public long getNtpSynchronizedTime() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getNtpSynchronizedTime");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // Returns the service's synchronized time when it is reachable.
                return remoteService.getNtpSynchronizedTime();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getNtpSynchronizedTime but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getNtpSynchronizedTime " + e.getMessage());
            }
        }
        // Falls back to the device wall clock, which may differ from server time, so a failure
        // here shows up only as a possibly skewed timestamp.
        return System.currentTimeMillis();
    }

    /**
     * 获取初始化后的实例Id
     */
    public long getInstanceId() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getInstanceId");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // Reads the instance id assigned by the remote service.
                return remoteService.getInstanceId();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getInstanceId but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getInstanceId " + e.getMessage());
            }
        }
        // 0 is the fallback for a missing service or a failed call.
        return 0;
    }

    /**
     * Returns the remote service's app id, or 0 when the service is missing or the call fails.
     */
    public int getAppId() {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "getAppId");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                return remoteService.getAppId();
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "getAppId but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when getAppId " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 设置客户端个人信息
     *
     * @param clientAppInfo 客户端个人信息
     */
    public void setClientAppInfo(ClientAppInfo clientAppInfo) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setClientAppInfo");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The app info is sent once, so calling this while the service is null leaves the
                // remote side without it.
                remoteService.setClientAppInfo(clientAppInfo);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setClientAppInfo but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setClientAppInfo " + e.getMessage());
            }
        }
    }

    /**
     * 设置是否开启连接假死检测
     *
     * @param enable 是否开启连接假死检测
     * @param fakeCheckTimeoutMills 假死检测发送包超时
     */
    public void setCheckFakeConnection(boolean enable, int fakeCheckTimeoutMills) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setCheckFakeConnection");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // Both the switch and the timeout are passed together in one call. No range check
                // is made here, so a zero or negative timeout reaches the service as is.
                remoteService.setCheckFakeConnection(enable, fakeCheckTimeoutMills);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setCheckFakeConnection but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setCheckFakeConnection " + e.getMessage());
            }
        }
    }

    /**
     * 设置系统通知监听器
     *
     * @param pushNotifierListener 系统通知监听器
     */
    public void setPushNotifierListener(PushNotifierListener pushNotifierListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setPushNotifierListener");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The listener is added before the callback is registered. When the service is
                // null neither step runs, so the listener is never recorded and will not be
                // reached after the service connects later.
                mClientPushNotifierCallback.addListener(pushNotifierListener);
                remoteService.setPushNotifierCallBack(mClientPushNotifierCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setPushNotifierListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPushNotifierListener " + e.getMessage());
            }
        } catch (Exception e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPushNotifierListener " + e.getMessage());
            }
        }
    }

    /**
     * 设置PacketData接收监听器(Link收到消息之后会回调&推送到此接口)
     *
     * @param packetReceiveListener PacketData接收监听器
     */
    public void setPacketReceiveListener(PacketReceiveListener packetReceiveListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setPacketReceiveListener");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The same callback object is registered on every call, so listeners pile up in it
                // and none is replaced. A null service skips both the add and the registration.
                mClientPacketCallback.addListener(packetReceiveListener);
                remoteService.setPacketReceiveCallBack(mClientPacketCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setPacketReceiveListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setPacketReceiveListener " + e.getMessage());
            }
        }
    }

    /**
     * 设置连接事件监听器
     *
     * @param linkEventListener 连接事件监听器
     */
    public void setLinkEventListener(LinkEventListener linkEventListener) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setLinkEventListener");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // Same pattern as the packet listener. A RuntimeException from addListener or from
                // the call is not caught here and reaches the caller.
                mClientLinkEventCallback.addListener(linkEventListener);
                remoteService.setLinkEventCallBack(mClientLinkEventCallback);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setLinkEventListener but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setLinkEventListener " + e.getMessage());
            }
        }
    }

    /**
     * 设置跑马灯IP地址最多使用次数
     * @param limitCount IP地址最多使用次数
     */
    public void setRunHorseServerIpLimitCount(int limitCount) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setRunHorseServerIpLimitCount count=" + limitCount);
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The count is forwarded unchanged, with no check on its range.
                remoteService.setRunHorseServerIpLimitCount(limitCount);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setRunHorseServerIpLimitCount but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setRunHorseServerIpLimitCount " + e.getMessage());
            }
        }
    }

    /**
     * 设置命令的统计采样比例
     *
     * @param sampleRatio 统计采样比例
     */
    public void setCommandSampleRatio(float sampleRatio) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setCommandSampleRatio ratio=" + sampleRatio);
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The ratio is forwarded unchanged, with no clamping to any range here.
                remoteService.setCommandSampleRatio(sampleRatio);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setLogSampleRatio but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setLogSampleRatio " + e.getMessage());
            }
        }
    }

    /**
     * 设置流量消耗采样频率
     * @param sampleRate 流量消耗采样频率
     */
    public void setNetworkFlowCostSampleRate(float sampleRate) {
        if (LinkMyLogLevelControl.enableDebugLog()) {
            MyLog.d(TAG, "setNetworkFlowCostSampleRate ratio=" + sampleRate);
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // The rate is forwarded as given, and nothing is done with it on this side.
                remoteService.setNetworkFlowCostSampleRate(sampleRate);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "setNetworkFlowCostSampleRate but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when setNetworkFlowCostSampleRate " + e.getMessage());
            }
        }
    }

    /**
     * 异步地发送包
     * @param packetData 需要发送的包
     * @param sendTimeoutMills 发送包超时
     * @param expectedCacheTimeoutMills 缓存包超时，不大于0时使用4000
     * @param listener
     * @param cache 如果可以，缓存此包
     */
    public void sendAsync(PacketData packetData, int sendTimeoutMills, int expectedCacheTimeoutMills,
                          SendPacketListener listener, boolean cache) {
        // Only a null packet is rejected on this side. Every other argument, including a zero or
        // negative send timeout, reaches the service unchanged.
        if (packetData == null) {
            throw new IllegalArgumentException("Ary you kidding me ? packet is null");
        }
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                // A cache timeout of 0 or below becomes 4000. For example, -1 sends 4000 and 2500
                // stays 2500. A null listener sends no callback, so the caller never learns the
                // outcome. If the service is null, no callback is made either.
                remoteService.send(packetData, sendTimeoutMills,
                        expectedCacheTimeoutMills > 0 ? expectedCacheTimeoutMills : 4000,
                        listener == null ? null : new ClientSendPacketCallback(listener), cache);
            } else {
                if (LinkMyLogLevelControl.enableDebugLog()) {
                    MyLog.d(TAG, "sendAsync but remote service = null");
                }
            }
        } catch (RemoteException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "error when sendAsync " + e.getMessage());
            }
        }
    }

    /**
     * Shortcut with a send timeout of 0, a cache timeout of 4000 and no listener.
     */
    public void sendAsync(PacketData packetData, boolean cache) {
        sendAsync(packetData, 0, 4000, null, cache);
    }

    /**
     * Same as above but with a caller-chosen send timeout. There is still no listener, so the
     * outcome is not reported.
     */
    public void sendAsync(PacketData packetData, int sendTimeoutMills, boolean cache) {
        sendAsync(packetData, sendTimeoutMills, 4000, null, cache);
    }

    /**
     * 同步地发送包
     * @param packetData 需要发送的包
     * @param timeoutMills 发送包超时
     * @return 如果失败或者超时，则返回null
     */
    public PacketData sendSync(PacketData packetData, int timeoutMills) {
        // Defaults to a cache timeout of 4000 and caching enabled.
        return sendSync(packetData, timeoutMills, 4000, true);
    }

    /**
     * 同步地发送包
     * @param packetData 需要发送的包
     * @param timeoutMills 发送包超时
     * @param expectedCacheTimeoutMills 缓存包超时
     * @return 如果失败或者超时，则返回null
     */
    public PacketData sendSync(PacketData packetData, int timeoutMills, int expectedCacheTimeoutMills) {
        // Forwards to the full overload with caching enabled.
        return sendSync(packetData, timeoutMills, expectedCacheTimeoutMills, true);
    }

    /**
     * Blocks the calling thread until there is a response, a failure or a timeout, so it should
     * not run on a thread that must stay responsive.
     */
    public PacketData sendSync(final PacketData packet, final int timeoutMills,
                               final int expectedCacheTimeoutMills, final boolean cache) {
        if (packet == null) {
            throw new IllegalArgumentException(" packet is null");
        }
        // TextUtils.isEmpty is true for both null and an empty string, so a packet with either
        // command is rejected before anything is sent. sendAsync does not make this check.
        if (TextUtils.isEmpty(packet.getCommand())) {
            throw new IllegalArgumentException("Packet's command is null");
        }

        // The anonymous task starts its send inside doSendWork, and start() returns the object
        // that is waited on below.
        PacketDataSendTask task = new PacketDataSendTask() {
            @Override
            public void doSendWork() {
                KwaiLinkClient.this.sendAsync(packet, timeoutMills, expectedCacheTimeoutMills, new SendPacketListener() {
                    @Override
                    public void onResponse(PacketData packetData) {
                        // Only the first outcome is kept: a response arriving after the task is
                        // done or cancelled is dropped, so a late reply after the timeout has no
                        // effect.
                        if (!isCancelled() && !isDone()) {
                            set(packetData);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        if (!isCancelled() && !isDone()) {
                            // Wraps the service's code and message in a KwaiLinkException, which
                            // then appears as the cause of the ExecutionException thrown by
                            // getResult.
                            KwaiLinkException linkException = new KwaiLinkException(errorCode, errorMsg);
                            setException(linkException);
                        }
                    }
                }, cache);
            }
        }.start();
        try {
            // The local wait uses the same timeoutMills as the remote send timeout. For example,
            // 5000 waits at most 5000 ms. If the service is null, sendAsync fires no callback, so
            // the wait always runs the full timeout.
            return task.getResult(timeoutMills, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "task InterruptedException " + e.getMessage());
            }
        } catch (ExecutionException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                Throwable throwable = e.getCause();
                if (throwable != null && throwable instanceof KwaiLinkException) {
                    MyLog.e(TAG, e.getMessage());
                } else {
                    MyLog.e(TAG, "task ExecutionException " + e.getMessage());
                }
            }
        } catch (CancellationException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "task CancellationException " + e.getMessage());
            }
        } catch (TimeoutException e) {
            if (LinkMyLogLevelControl.enableErrorLog()) {
                MyLog.e(TAG, "task TimeoutException, seq=" + packet.getSeqNo() + ", cmd=" + packet.getCommand());
            }
            cancelSend(packet);
        }
        // Interruption, failure, cancellation and timeout all end in null, so callers of sendSync
        // cannot tell them apart.
        return null;
    }

    /**
     * Best-effort: a missing service or a RemoteException is ignored, and the caller is never told
     * whether the cancel reached the service.
     */
    private void cancelSend(PacketData packetData) {
        try {
            IService remoteService = sServiceConnector.getRemoteService();
            if (remoteService != null) {
                remoteService.cancelSend(packetData);
            }
        } catch (RemoteException e) {
            // ignore error
        }
    }

    /**
     * These getters hand out the live shared sets. Changes made through them are seen by every
     * instance and bypass the null check in the setters.
     */
    public static HashSet<PacketReceiveListener> getIPCFallbackPacketReceiveListenerSet() {
        return IPC_FALLBACK_PACKET_RECEIVE_LISTENER_SET;
    }

    public static HashSet<LinkEventListener> getIPCFallbackLinkEventListenerSet() {
        return IPC_FALLBACK_LINK_EVENT_LISTENER_SET;
    }

    public static HashSet<PushNotifierListener> getIPCFallbackPushNotifierListenerSet() {
        return IPC_FALLBACK_PUSH_NOTIFIER_LISTENER_SET;
    }

    /**
     * Returns whatever was last stored, or null if nothing was set.
     */
    public static ServiceCreatedListener getServiceCreatedListener() {
        return sServiceCreatedListener;
    }

    /**
     * 设置KwaiLinkService被创建后的监听器
     * @param listener
     */
    public static void setServiceCreatedListener(ServiceCreatedListener listener) {
        // Plain static assignment with no lock. A later call replaces the earlier listener, and
        // null clears it.
        sServiceCreatedListener = listener;
    }

    /**
     * 设置远程调用reply事件的本地监听器
     *
     * @param linkEventListener
     */
    public static void setIPCFallbackLinkEventListener(LinkEventListener linkEventListener) {
        // A null listener is ignored. Because the store is a HashSet, a listener equal to one
        // already present is kept only once, and each call adds to the set and never replaces it.
        if (linkEventListener != null) {
            synchronized (IPC_FALLBACK_LINK_EVENT_LISTENER_SET) {
                IPC_FALLBACK_LINK_EVENT_LISTENER_SET.add(linkEventListener);
            }
        }
    }

    /**
     * 设置远程调用reply事件的本地监听器
     * @param packetReceiveListener
     */
    public static void setIPCFallbackPacketReceiveListener(PacketReceiveListener packetReceiveListener) {
        // Same rules as the link-event set: nulls are skipped, additions lock on the set and equal
        // listeners are stored once.
        if (packetReceiveListener != null) {
            synchronized (IPC_FALLBACK_PACKET_RECEIVE_LISTENER_SET) {
                IPC_FALLBACK_PACKET_RECEIVE_LISTENER_SET.add(packetReceiveListener);
            }
        }
    }

    /**
     * 设置远程调用reply事件的本地监听器
     * @param pushNotifierListener
     */
    public static void setIPCFallbackPushNotifierListener(PushNotifierListener pushNotifierListener) {
        // Same rules for push-notifier listeners: nulls are skipped, additions are locked and
        // duplicates are stored once.
        if (pushNotifierListener != null) {
            synchronized (IPC_FALLBACK_PUSH_NOTIFIER_LISTENER_SET) {
                IPC_FALLBACK_PUSH_NOTIFIER_LISTENER_SET.add(pushNotifierListener);
            }
        }
    }

    /**
     * 是否开启debug级别打印
     *
     * @param enableDebugLog
     */
    public static void setEnableDebugLog(boolean enableDebugLog) {
        // Static switch read by every enableDebugLog check in this class, so it affects all
        // instances at once.
        LinkMyLogLevelControl.setEnableDebugLog(enableDebugLog);
    }

    /**
     *  是否开启error级别打印
     *
     * @param enableErrorLog
     */
    public static void setEnableErrorLog(boolean enableErrorLog) {
        // Governs the error logs that stand in for the exceptions each remote call swallows, so
        // turning it off leaves those failures with no trace.
        LinkMyLogLevelControl.setEnableErrorLog(enableErrorLog);
    }

    /**
     *  是否开启warn级别打印
     *
     * @param enableWarnLog
     */
    public static void setEnableWarnLog(boolean enableWarnLog) {
        // Forwards the warn-level switch. Nothing in this class logs at warn level itself.
        LinkMyLogLevelControl.setEnableWarnLog(enableWarnLog);
    }

    @Deprecated
    public static void setInstance(KwaiLinkClient kwaiLinkClient) {
        sInstance = kwaiLinkClient;
    }

    /**
     * Package-private access to the shared connector. It returns null until a client has been
     * constructed.
     */
    static KwaiLinkServiceConnector getServiceConnector() {
        return sServiceConnector;
    }

    /**
     * 判断当前连接状态是否为已连接
     *
     * @param connectStatus 从则接口getKwaiLinkConnectState获取
     */
    public static boolean isKwaiLinkConnected(int connectStatus) {
        // The status codes used here are 2 for connected, 1 for connecting and 0 for disconnected.
        // A value outside these makes all three checks false.
        return connectStatus == 2;
    }

    /**
     * 判断当前连接状态是否为连接中
     *
     * @param connectStatus 从则接口getKwaiLinkConnectState获取
     */
    public static boolean isKwaiLinkConnecting(int connectStatus) {
        // Tests the value passed in, with no remote call, so it reflects the state at the moment
        // that value was read.
        return connectStatus == 1;
    }

    /**
     * 判断当前连接状态是否为未连接
     *
     * @param connectStatus 从则接口getKwaiLinkConnectState获取
     */
    public static boolean isKwaiLinkDisconnected(int connectStatus) {
        // Also true for the 0 fallback that getKwaiLinkConnectState returns when the service is
        // missing or the call fails.
        return connectStatus == 0;
    }
}
