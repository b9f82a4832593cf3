/*
 * Acts as the single entry point that sets up logging and the link layer, logs a user into the
 * link and routes packets over it. init must run first: it stores the app context and app info and
 * gives KwaiSignalDispatcher suppliers for user and app info, plus a PacketSender that calls back
 * into the send methods here. It also sets up the file logger and the link globals for the chosen
 * environment. login stores credentials and starts the link on a background thread, while the
 * lazily built client reports service, connection and packet events to the listener fields.
 * Received packets are grouped by sub-business for the per-sub-business dispatchers, and the
 * connection state together with the session-key flag decides whether sending is available.
 */
package com.kwai.chat.sdk.signal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.mylogger.MyLogConfig;
import com.kwai.chat.components.mylogger.ftlog.FtLogConfig;
import com.kwai.chat.components.mylogger.ftlog.FtLoggerImpl;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.base.LinkGlobalConfig;
import com.kwai.chat.kwailink.base.RuntimeConfig;
import com.kwai.chat.kwailink.client.KwaiLinkClient;
import com.kwai.chat.kwailink.client.KwaiLinkServiceConnectedListener;
import com.kwai.chat.kwailink.client.KwaiLinkServiceDiedListener;
import com.kwai.chat.kwailink.client.LinkEventListener;
import com.kwai.chat.kwailink.client.PacketReceiveListener;
import com.kwai.chat.kwailink.client.PushNotifierListener;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.client.ServiceCreatedListener;
import com.kwai.chat.kwailink.config.ConfigManager;
import com.kwai.chat.kwailink.config.KwaiLinkDefaultServerInfo;
import com.kwai.chat.kwailink.data.LinkLogConfig;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.IMZtCommonInfo;
import com.kwai.chat.sdk.client.LinkStateListener;
import com.kwai.chat.sdk.client.NoticeListener;
import com.kwai.chat.sdk.client.SendStateListener;
import com.kwai.chat.sdk.logreport.config.LogConfigManager;
import com.kwai.chat.sdk.logreport.config.LogUploadConfig;
import com.kwai.chat.sdk.logreport.config.UploadSpeedLimit;
import com.kwai.chat.sdk.utils.IpUtils;
import com.kwai.chat.sdk.utils.LinkLogConfigFactory;
import com.kwai.chat.sdk.utils.ProcessUtils;
import com.kwai.middleware.azeroth.async.AsyncRunner;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import io.reactivex.Observable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class KwaiSignalManager {

    /**
     * Initial capacity of each listener's action set created in registerNoticeListener.
     */
    private static final int INIT_CAPACITY_NUM = 2;

    /**
     * Ports handed to the link config for the ONLINE environment.
     */
    private static final int[] PORT_ARRAY = { 443, 80, 14000 };

    /**
     * Test backup address kept as a packed int and turned into text by IpUtils.intToIp; it serves
     * both the test server config and the test monitor URL.
     */
    private static final int TEST_BACKUP_IP_1 = 171049488;

    /**
     * Second test backup address, passed as a string without conversion.
     */
    private static final String TEST_BACKUP_IP_V6 = "203.0.113.19";

    /**
     * Both online backup addresses are packed ints, converted the same way as the test one.
     */
    private static final int BACKUP_IP_1 = 794735535;

    private static final int BACKUP_IP_2 = 2019324435;

    private static final String BACKUP_HOST = "link-backup.example";

    private static final String STAGING_BACKUP_HOST = "staging-one.example";

    private static final String STAGING_BACKUP_HOST_2 = "staging-two.example";

    /**
     * Single port used by the TEST environment and by the fallback for unknown environment values.
     */
    private static final int[] TEST_PORT_ARRAY = { 6443 };

    /**
     * Ports shared by both staging environments.
     */
    private static final int[] STAGING_PORT_ARRAY = { 6443, 6080, 13322 };

    /**
     * Eagerly created singleton; with the private constructor, getInstance() is the only way to
     * reach it.
     */
    private static final KwaiSignalManager INSTANCE = new KwaiSignalManager();

    private final String TAG = KwaiSignalManager.class.getSimpleName();

    private KwaiLinkDefaultServerInfo mLinkServerInfo;

    private Context mApplication;

    private IMClientAppInfo mClientAppInfo;

    private ClientUserInfo mClientUserInfo;

    private KwaiLinkClient mKwaiLinkClient;

    private LinkStateListener mEventListener;

    private SendStateListener mSendStateChangeListener;

    /**
     * Last connection state seen. The service-connected task and the connect-state callback write
     * it, and isSendAvailableState reads it.
     */
    int mKwaiLinkCurrentConnectState;

    /**
     * Foreground flag read by the background task in setAppForegroundStatus; it starts as true.
     */
    public boolean mAppForegroundStatus = true;

    /**
     * Maps each notice listener to the actions it accepts. Register and unregister lock the map so
     * that get-then-put stays atomic, while getFilterNoticeListeners iterates it without the lock.
     */
    private final Map<NoticeListener, Set<String>> mNoticeListeners = new ConcurrentHashMap<>();

    /**
     * SOURCE retention means the annotation exists only at compile time, to mark int parameters
     * such as the one in buildDefaultServerInfo.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Enviroment {
        /** 测试环境 */
        int TEST = 11;

        /** 正式环境 */
        int ONLINE = 0;
        /**
         * Staging values are reached only through IMClientAppInfo.getEnv, because the boolean init
         * overload can pick only TEST or ONLINE.
         */
        int STAGING_1 = 1;
        int STAGING_2 = 2;
    }

    private KwaiSignalManager() {
    }

    /**
     * 获取全局实例
     */
    public static KwaiSignalManager getInstance() {
        return INSTANCE;
    }

    /**
     * 根据子服务名称获取对应的dispatcher
     */
    public static KwaiSignalDispatcher getInstance(String subBiz) {
        // Passing null selects the dispatcher used by the register, unregister and push-listener
        // methods in this class.
        return KwaiSignalDispatcher.get(subBiz);
    }

    public void init(Context context, IMClientAppInfo clientAppInfo, boolean isTestEnv, boolean isLongHeartBeat) {
        // true maps to TEST (11) and false to ONLINE (0), overwriting whatever env the caller had
        // already set.
        clientAppInfo.setEnv(isTestEnv ? Enviroment.TEST : Enviroment.ONLINE);
        init(context, clientAppInfo, isLongHeartBeat);
    }

    public void init(Context context, IMClientAppInfo clientAppInfo, boolean isLongHeartBeat) {
        // Stores the application context, not the one passed in, so the singleton holds a context
        // that lives as long as the process.
        mApplication = context.getApplicationContext();
        mClientAppInfo = clientAppInfo;
        // User info is created only once, so credentials stored by login survive a repeated init;
        // only its env is refreshed.
        if (mClientUserInfo == null) {
            mClientUserInfo = new ClientUserInfo();
        }
        mClientUserInfo.setEnv(clientAppInfo.getEnv());
        // Method references let the dispatcher read the current fields on every call rather than a
        // copy taken now.
        KwaiSignalDispatcher.init(this::getClientUserInfo, this::getClientAppInfo, new KwaiSignalDispatcher.PacketSender() {
            @Override
            public PacketData sendSync(PacketData packetData, int timeout) {
                return KwaiSignalManager.this.sendSync(packetData, timeout);
            }

            @Override
            public void sendAsync(PacketData packetData, int retryCount, SendPacketListener sendPacketListener) {
                KwaiSignalManager.this.sendAsync(packetData, retryCount, sendPacketListener);
            }

            @Override
            public void sendAsync(PacketData data, boolean needAck) {
                KwaiSignalManager.this.sendAsync(data, needAck);
            }
        });
        // The link log config is built first because its root folder is reused below for the file
        // logger.
        LinkLogConfig linkLogConfig = LinkLogConfigFactory.create(context, clientAppInfo.getLinkLogFileDir(), clientAppInfo.isEnableLinkLog());
        // Writes into the caller's extension map, so the passed IMClientAppInfo is changed.
        clientAppInfo.getExtensionInfoMap().put("sdkVersion", "3.0.6.16");
        String processName = ProcessUtils.getProcessName(context);

        FtLogConfig ftLogConfig = new FtLogConfig(linkLogConfig.getLogFileRootFolder(), StringUtils2.emptyIfNull(clientAppInfo.getAppName()));
        // 172800000 ms is 48 hours of kept log files, with at most two blocks.
        ftLogConfig.setFileKeepPeriod(172800000L);
        ftLogConfig.setMaxFileBlockCount(2);
        MyLog.init(new FtLoggerImpl(ftLogConfig), processName,context);
        MyLog.setEnableDebugLog(true);
        MyLog.setEnableErrorLog(true);
        MyLog.setEnableWarnLog(true);
        // The same server info instance is passed to KwaiLinkGlobal.init and later returned by
        // getLinkServerInfo.
        mLinkServerInfo = buildDefaultServerInfo(clientAppInfo.getEnv());
        // The test flag here is true for every env except ONLINE, so both staging environments
        // also get the test monitor URL.
        KwaiLinkGlobal.init(
            buildLinkGlobalConfig(
                context.getApplicationContext(), StringUtils2.emptyIfNull(processName),
                clientAppInfo.getEnv() != Enviroment.ONLINE, isLongHeartBeat,
                clientAppInfo.isEnableCrashTracing(), clientAppInfo.getServerIpLimitCount()
            ),
            clientAppInfo,
            new IMZtCommonInfo(),
            mLinkServerInfo,
            linkLogConfig,
            new RuntimeConfig(clientAppInfo.isEnablePowerSave())
        );



        // Fixes the log upload config to a constant device id string and the normal speed limit.
        LogConfigManager.getInstance().config = new LogUploadConfig("test_did", UploadSpeedLimit.LIMIT_NORMAL_S);
        GlobalData.initialize(context);

        // Wrapped so that an exception while reading the link version or logging cannot break init
        // after the setup is done.
        try {
            MyLog.v("KwaiSignalManager init end sdk version:3000616,link version:" + KwaiLinkGlobal.getKwaiLinkVersion());
        } catch (Exception ignore) {
        }
    }

    private LinkGlobalConfig buildLinkGlobalConfig(
            Context context,
            String processName,
            boolean isTestEnv,
            boolean isLongHeartBeat,
            boolean enableCrashTraceConfig,
            int ipLimitCount
    ) {
        String ip;
        // Test builds the monitor URL from TEST_BACKUP_IP_1 on port 8084; every other case uses
        // the fixed URL.
        if (isTestEnv) {
            ip = "http://" + IpUtils.intToIp(TEST_BACKUP_IP_1) + ":8084/report/monitor";
        } else {
            ip = "http://im.example/report/monitor";
        }
        LinkGlobalConfig linkServerConfig = new LinkGlobalConfig(context, processName);
        // Long heartbeat is 1800 × 1000 = 1,800,000 ms (30 min); otherwise 270 × 1000 = 270,000 ms
        // (4.5 min).
        linkServerConfig.setHeartBeatInterval((isLongHeartBeat ? 1800 : 270) * 1000);
        linkServerConfig.setMonitorUrl(ip);
        linkServerConfig.setEnableCrashTracing(enableCrashTraceConfig);
        // The IP limit count from the app info is passed through unchanged.
        linkServerConfig.setRunHorseServerIpLimitCount(ipLimitCount);
        return linkServerConfig;
    }

    //配置ip和端口
    private KwaiLinkDefaultServerInfo buildDefaultServerInfo(@Enviroment int env) {
        // Each case returns, so the code after the switch runs only for values outside the four
        // constants.
        switch (env) {
            case Enviroment.ONLINE: {
                // Online gets two backup IPs, a backup host and three ports.
                return new KwaiLinkDefaultServerInfo()
                        .addDefaultBackupIp(IpUtils.intToIp(BACKUP_IP_1))
                        .addDefaultBackupIp(IpUtils.intToIp(BACKUP_IP_2))
                        .setDefaultBackupHost(BACKUP_HOST)
                        .setPortArray(PORT_ARRAY);
            }
            case Enviroment.TEST:
                return new KwaiLinkDefaultServerInfo()
                        .addDefaultBackupIp(IpUtils.intToIp(TEST_BACKUP_IP_1))
                        .addDefaultBackupIp(TEST_BACKUP_IP_V6)
                        .setPortArray(TEST_PORT_ARRAY);
            // Staging gets a backup host only and no backup IPs.
            case Enviroment.STAGING_1: {
                return new KwaiLinkDefaultServerInfo()
                        .setDefaultBackupHost(STAGING_BACKUP_HOST)
                        .setPortArray(STAGING_PORT_ARRAY);
            }
            case Enviroment.STAGING_2: {
                return new KwaiLinkDefaultServerInfo()
                        .setDefaultBackupHost(STAGING_BACKUP_HOST_2)
                        .setPortArray(STAGING_PORT_ARRAY);
            }
        }
        // Any other env value falls back to the TEST server setup.
        return new KwaiLinkDefaultServerInfo()
                .addDefaultBackupIp(IpUtils.intToIp(TEST_BACKUP_IP_1))
                .addDefaultBackupIp(TEST_BACKUP_IP_V6)
                .setPortArray(TEST_PORT_ARRAY);
    }

    /**
     * Builds a logger config with 48-hour retention (172800000 ms), 37748736-byte blocks (36 MiB)
     * and at most two blocks.
     */
    private MyLogConfig buildLogConfig(File logFileRootDir, String processName) {
        MyLogConfig logConfig = new MyLogConfig(logFileRootDir, processName);
        logConfig.setFileKeepPeriod(172800000L);
        logConfig.setFileBlockSize(37748736);
        logConfig.setMaxFileBlockCount(2);
        logConfig.setLogLevel(63);
        return logConfig;
    }

    /**
     * 获取linkService服务器信息
     */
    public KwaiLinkDefaultServerInfo getLinkServerInfo() {
        return mLinkServerInfo;
    }

    /**
     * 内部分发通知消息的处理
     */
    final void dispatchNotice(String mTargetId, String content, String extra) {
        // The notice content is matched against each listener's action set, so content plays the
        // role of the action here.
        List<NoticeListener> noticeListenerList = getFilterNoticeListeners(content);
        // Loops over a fresh list, so changes made to the registry during dispatch do not affect
        // this pass.
        for (NoticeListener listener : noticeListenerList) {
            listener.onNoticeAccept(mTargetId, content, extra);
        }
    }

    /**
     * 注册信令下行监听器
     */
    public void registerSignalListener(KwaiSignalListener listener, String... identity) {
        // Forwards to the default (null sub-biz) dispatcher.
        KwaiSignalDispatcher.get(null).registerSignalListener(listener, identity);
    }

    /**
     * 注册需要接收的通知消息，按键值对方式存储
     * Key: NoticeListener
     * Value: 需要过滤的Action集合
     *
     * @deprecated 使用 {@link KwaiSignalManager#registerSignalListener(KwaiSignalListener, String...)}
     */
    @Deprecated
    public void registerNoticeListener(NoticeListener listener, String... action) {
        // A null listener is ignored; a listener registered with no actions gets an empty set and
        // never matches.
        if (listener == null) {
            return;
        }
        // Repeated calls merge actions: register(l, "a") then register(l, "b", "a") leaves {a, b}.
        synchronized (mNoticeListeners) {
            Set<String> actionSet = mNoticeListeners.get(listener);
            if (actionSet == null) {
                actionSet = new HashSet<>(INIT_CAPACITY_NUM);
                mNoticeListeners.put(listener, actionSet);
            }
            actionSet.addAll(Arrays.asList(action));
        }
    }

    /**
     * 注销信令下行监听器
     */
    public void unRegisterSignalListener(KwaiSignalListener listener) {
        KwaiSignalDispatcher.get(null).unRegisterSignalListener(listener);
    }

    /**
     * 注销通知消息，将其移除通知列表
     *
     * @deprecated 使用 {@link KwaiSignalManager#unRegisterSignalListener(KwaiSignalListener)}
     */
    @Deprecated
    public void unRegisterNoticeListener(NoticeListener listener) {
        if (listener != null) {
            synchronized (mNoticeListeners) {
                // Removes the listener together with all of its actions.
                mNoticeListeners.remove(listener);
            }
        }
    }

    /**
     * 注销所有通知消息
     */
    public void unRegisterAllNoticeListener() {
        synchronized (mNoticeListeners) {
            mNoticeListeners.clear();
        }
    }

    /**
     * 获取通过action过滤的NoticeListener列表
     */
    private List<NoticeListener> getFilterNoticeListeners(String action) {
        // Reads the concurrent map without the lock, so a register or unregister running at the
        // same time may or may not be seen.
        List<NoticeListener> list = new ArrayList<>();
        for (Map.Entry<NoticeListener, Set<String>> entry : mNoticeListeners.entrySet()) {
            if (entry.getValue().contains(action)) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    /**
     * 初始化KwaiLink
     * 同时预先注册连接回调监听
     */
    public KwaiLinkClient getKwaiLinkClient() {
        // Built on first use from GlobalData.app(), which init fills through
        // GlobalData.initialize, so init must come before any send or login.
        if (mKwaiLinkClient == null) {
            mKwaiLinkClient = new KwaiLinkClient(
                GlobalData.app(),
                mServiceConnectedListener,
                mServiceDiedListener);

            // Publishes the client as the global instance and installs the same listener objects
            // as IPC fallbacks that setLinkListeners attaches later.
            KwaiLinkClient.setInstance(mKwaiLinkClient);
            KwaiLinkClient.setEnableDebugLog(true);
            KwaiLinkClient.setEnableWarnLog(true);
            KwaiLinkClient.setEnableErrorLog(true);
            KwaiLinkClient.setServiceCreatedListener(mServiceCreatedListener);
            KwaiLinkClient.setIPCFallbackLinkEventListener(mLinkEventListener);
            KwaiLinkClient.setIPCFallbackPacketReceiveListener(mPacketReceiveListener);
            KwaiLinkClient.setIPCFallbackPushNotifierListener(mPushNotifiterListener);
        }
        return mKwaiLinkClient;
    }

    /**
     * 同步发送需等待服务器回包
     */
    public PacketData sendSync(String command, byte[] data, int timeout) {
        return sendSync(buildPacketData(command, data), timeout);
    }

    public PacketData sendSync(String command, byte[] data) {
        // Default timeout of 10000 ms.
        return sendSync(command, data, 10000);
    }

    /**
     * 同步发送需等待服务器回包
     */
    private PacketData sendSync(PacketData packet, int timeout) {
        // Every send goes through getKwaiLinkClient, so the first send creates the client.
        return getKwaiLinkClient().sendSync(packet, timeout);
    }

    /**
     * 异步发送无需等待服务器回包
     */
    public void sendAsync(String command, byte[] data, SendPacketListener sendPacketListener) {
        sendAsync(buildPacketData(command, data), sendPacketListener);
    }

    public void sendAsync(PacketData data, int timeout, int retryCount, SendPacketListener l, boolean needAck) {
        // The wrapper checks l for null on each callback, so callers may pass no listener.
        getKwaiLinkClient().sendAsync(data, timeout, retryCount, new SendPacketListener() {
            @Override
            public void onResponse(PacketData response) {
                if (l != null) {
                    l.onResponse(response);
                }
            }

            @Override
            public void onFailed(int errorCode, String description) {
                if (l != null) {
                    l.onFailed(errorCode, description);
                }
            }
        }, needAck);
    }

    /**
     * 异步发送无需等待服务器回包
     */
    private void sendAsync(PacketData packet, SendPacketListener sendPacketListener) {
        // 10000 ms timeout, no retries and no ack.
        sendAsync(packet, 10000, 0, sendPacketListener, false);
    }

    /**
     * 异步发送不需要等待服务器回包
     */
    public void sendAsync(String command, byte[] data, boolean needAck) {
        // Sends with no listener, so the caller gets no result.
        getKwaiLinkClient().sendAsync(buildPacketData(command, data), 10000, needAck);
    }

    public void sendAsync(PacketData packetData, int retryCount, SendPacketListener sendPacketListener) {
        // Always asks for an ack; the dispatcher's PacketSender reaches this overload.
        getKwaiLinkClient().sendAsync(packetData, 10000, retryCount, sendPacketListener, true);
    }

    /**
     * 异步发送不需要等待服务器回包
     */
    private void sendAsync(PacketData packet, boolean needAck) {
        getKwaiLinkClient().sendAsync(packet, 10000, needAck);
    }

    /**
     * 封装PacketData
     */
    private PacketData buildPacketData(String command, byte[] data) {
        PacketData packetData = new PacketData();
        packetData.setCommand(command);
        packetData.setData(data);
        return packetData;
    }

    public void setAppForegroundStatus(boolean foreground) {
        // The field is set at once, and the client is told !foreground on a background thread. The
        // task reads the field when it runs, so a quick toggle applies the latest value.
        mAppForegroundStatus = foreground;
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                getKwaiLinkClient().setBackground(!mAppForegroundStatus);
            }
        });
    }

    public boolean isSendAvailableState() {
        // Sending counts as available only when the stored state is connected and the session key
        // is present.
        return KwaiLinkClient.isKwaiLinkConnected(mKwaiLinkCurrentConnectState) && getClientUserInfo().getHasSessionKey();
    }

    public int getKwaiLinkCurrentConnectState() {
        return mKwaiLinkCurrentConnectState;
    }

    final void notifySendAvailableStateChangeListener() {
        // Goes through the default listener, which filters out repeated values before the user
        // listener's changed callback.
        mDefaultSendStateChangeListener.onSendAvailableStateChanged(isSendAvailableState());
    }

    /**
     * link的网络监听
     */
    private KwaiLinkServiceDiedListener mServiceDiedListener = new KwaiLinkServiceDiedListener() {
        @Override
        public void onKwaiLinkServiceDied() {
            // After the service dies, the listeners are attached again and login is repeated with
            // the stored credentials and the current send-state listener, so that listener stays
            // registered.
            MyLog.w("kwailink service died.");
            setLinkListeners();
            KwaiSignalManager.this.login(getClientUserInfo().getUserId(), getClientUserInfo().getServiceToken(),
                    getClientUserInfo().getSSecurity(), true, mSendStateChangeListener);
        }
    };

    private KwaiLinkServiceConnectedListener mServiceConnectedListener = new KwaiLinkServiceConnectedListener() {
        @Override
        public void onKwaiLinkServiceConnected() {
            MyLog.w("kwailink service connected.");
            // Runs off the callback thread in a fixed order: listeners, session key, connection
            // state, then the notification, so the notification sees fresh values.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    setLinkListeners();
                    getClientUserInfo().setHasSessionKey(getKwaiLinkClient().hasServiceTokeAndSessionKey());
                    mKwaiLinkCurrentConnectState = getKwaiLinkClient().getKwaiLinkConnectState();
                    MyLog.w("kwailink service connected," + " mHasSessionKey=" + getClientUserInfo().getHasSessionKey()
                            + ", mKwaiLinkCurrentConnectState=" + mKwaiLinkCurrentConnectState);
                    notifySendAvailableStateChangeListener();
                }
            });
        }
    };

    private void tryGetAppId() {
        // The client is asked for an app id only when none is stored (zero or negative).
        if (getClientAppInfo().getAppId() <= 0) {
            final int appId = getKwaiLinkClient().getAppId();
            MyLog.d("KwaiSignalManager", "get appid from sdk process: " + appId);
            getClientAppInfo().setAppId(appId);
        }
    }

    /**
     * SDK登录
     */
    public void login(String userId, String serviceToken, String sSecurity, boolean forceRequestNetwork, SendStateListener sendStateChangeListener) {
        // Credentials and the listener are set synchronously; only the link start runs in the
        // background.
        getClientUserInfo().setLogined(true);
        getClientUserInfo().setUserId(userId);
        getClientUserInfo().setServiceToken(serviceToken);
        getClientUserInfo().setSSecurity(sSecurity);
        setSendAvailableStateChangeListener(sendStateChangeListener);
        Log.d("KwaiSignalManager", "login set info finish.");
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                initLink();
                MyLog.w(TAG, " setUserId :" + getClientUserInfo().getUserId() + " appForeground :" + mAppForegroundStatus);
            }
        });
    }

    private void initLink() {
        // The link starts only when the user id, service token and security string are all
        // non-empty; otherwise nothing happens.
        if (!StringUtils2.isEmpty(getClientUserInfo().getUserId())) {
            if (!StringUtils2.isEmpty(getClientUserInfo().getServiceToken()) && !StringUtils2.isEmpty(getClientUserInfo().getSSecurity())) {
                getKwaiLinkClient().init(getClientUserInfo().getUserId(), getClientUserInfo().getServiceToken(), getClientUserInfo().getSSecurity());
            }
        }
    }

    final void setLinkListeners() {
        // Attaches the same listener instances that getKwaiLinkClient installed as IPC fallbacks.
        getKwaiLinkClient().setPacketReceiveListener(mPacketReceiveListener);
        getKwaiLinkClient().setLinkEventListener(mLinkEventListener);
        getKwaiLinkClient().setPushNotifierListener(mPushNotifiterListener);
    }

    private PushNotifierListener mPushNotifiterListener = new PushNotifierListener() {
        @Override
        public void onUploadLog(String uploadToken) {
            // An upload-log push is forwarded with the stub "uploadlog" and the token as data.
            onOtherPushNotifierData("uploadlog", uploadToken);
        }

        @Override
        public void onOtherPushNotifierData(String stub, String data) {
            // The stub becomes the notice content, which dispatchNotice uses as the action filter;
            // the target id is the current user id.
            if (mKwaiNoticeListener != null) {
                mKwaiNoticeListener.onNoticeAccept(getClientUserInfo().getUserId(), stub, data);
            }
        }
    };

    private LinkEventListener mLinkEventListener = new LinkEventListener() {
        @Override
        public void onLinkEventGetServiceToken() {
            // Getting a service token is reported to the state listener as the link being ready.
            MyLog.w("kwailink get servicetoken");
            if (mEventListener != null) {
                mEventListener.onLinkReady();
            }
        }

        @Override
        public void onLinkEventInvalidPacket() {
            MyLog.w("kwailink invalid packet");
        }

        @Override
        public void onLinkEventConnectStateChanged(int oldState, int newState) {
            MyLog.v("onLinkEventConnectStateChanged, oldState=" + oldState + ", newState=" + newState);
            // Stores the new state and refreshes the session-key flag before notifying, so
            // isSendAvailableState sees both.
            mKwaiLinkCurrentConnectState = newState;
            getClientUserInfo().setHasSessionKey(getKwaiLinkClient().hasServiceTokeAndSessionKey());
            notifySendAvailableStateChangeListener();
        }

        @Override
        public void onLinkEventInvalidServiceToken() {
            // An invalid service token is reported as the link being closed.
            if (mEventListener != null) {
                mEventListener.onLinkClosed();
            }
        }

        @Override
        public void onLinkEventRelogin(int reloginReason, String kickReason) {
            // A relogin event is reported as a failure; the reason codes are not passed on.
            if (mEventListener != null) {
                mEventListener.onLinkFailed();
            }
        }

        @Override
        public void onLinkEventIgnoreActionDueToLogoff() {
            boolean isLogin = getClientUserInfo().isLogin();
            MyLog.w("kwailink ignore action due to logoff, isLogin=" + isLogin);
            // Restarts the link only for a logged-in user whose id parses as a positive long;
            // Long.parseLong throws if the id is not a decimal number, and it is not called when
            // isLogin is false.
            if (isLogin && Long.parseLong(getClientUserInfo().getUserId()) > 0) {
                initLink();
            }
        }

        @Override
        public void onLinkEventAppIdUpdated(int appId) {
            MyLog.w("kwailink update appid from down packet, appId=" + appId);
            // The app id from a downstream packet replaces the stored one; before init it goes to
            // a throwaway object.
            getClientAppInfo().setAppId(appId);
        }
    };

    /**
     * 设置信令downlink监听器
     */
    public void setKwaiLinkEventListener(LinkStateListener listener) {
        // The setters only assign the field; the link event callbacks read it when they fire.
        mEventListener = listener;
    }

    /**
     * 设置发送状态监听器
     */
    public void setSendAvailableStateChangeListener(SendStateListener listener) {
        mSendStateChangeListener = listener;
    }

    /**
     * 设置下行推送监听器
     */
    public void setPushPacketListener(PacketReceiveListener listener) {
        // Sets the push listener on the default dispatcher.
        KwaiSignalDispatcher.get(null).setPushPacketListener(listener);
    }

    private PacketReceiveListener mPacketReceiveListener = new PacketReceiveListener() {
        @Override
        public void onReceive(List<PacketData> receivedPacketList) {
            // Packets are only logged and dropped while no user is logged in.
            if (getClientUserInfo().isLogin()) {
                // Each batch goes both to the grouped per-sub-business dispatch and to the
                // per-packet push handling.
                processPacketDataListener(receivedPacketList);
                processPushDataListener(receivedPacketList);
            } else {
                MyLog.w("KwaiSignalManager mPacketReceiveListener but userId is " + 0);
            }

        }
    };

    /**
     * 查看是否有注册该消息监听,并执行
     */
    private void processPushDataListener(List<PacketData> receivedPacketList) {
        // A null or empty batch is ignored.
        if (receivedPacketList == null || receivedPacketList.isEmpty()) {
            return;
        }

        for (int index = 0; index < receivedPacketList.size(); index++) {
            // Each packet looks up its sub-business dispatcher and reaches handlePush only if that
            // dispatcher accepts its command.
            if (KwaiSignalDispatcher.get(receivedPacketList.get(index).getSubBiz()).isAcceptCmd(receivedPacketList.get(index).getCommand())) {
                KwaiSignalDispatcher.get(receivedPacketList.get(index).getSubBiz())
                        .handlePush(receivedPacketList.get(index).getCommand(), receivedPacketList.get(index).getData());
            }
        }
    }

    @SuppressLint("CheckResult")
    private void processPacketDataListener(List<PacketData> receivedPacketList) {
        // groupBy splits the batch by sub-biz and toList gathers each group. Every list is
        // non-empty and shares one sub-biz, so get(0) picks the right dispatcher. With no
        // scheduler this runs on the calling thread, and errors are logged by message.
        Observable.fromIterable(receivedPacketList)
                .groupBy(packetData -> packetData.getSubBiz())
                .flatMapSingle(Observable::toList)
                .subscribe(
                        dataList -> KwaiSignalDispatcher.get(dataList.get(0).getSubBiz()).onReceive(dataList),
                        throwable -> MyLog.e(TAG, throwable.getMessage())
                );
    }

    /**
     * 收到通知消息后回调至UI
     */
    private NoticeListener mKwaiNoticeListener = new NoticeListener() {
        @Override
        public void onNoticeAccept(String targetId, String content, String extra) {

            // Dispatch runs on a background thread, and the current user id replaces the targetId
            // argument.
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    dispatchNotice(getClientUserInfo().getUserId(), content, extra);
                }
            });
        }
    };

    /**
     * set link server listener
     */
    private ServiceCreatedListener mServiceCreatedListener = new ServiceCreatedListener() {
        @Override
        public void onServiceCreated() {
            MyLog.w("KwaiSignalManager service created");
        }
    };

    /**
     * 业务上游登出
     */
    public void logoff() {
        // Does nothing unless user info exists and is logged in; it clears the local login first,
        // then the client's.
        if (mClientUserInfo != null && mClientUserInfo.isLogin()) {
            getClientUserInfo().logoff();
            getKwaiLinkClient().logoff();
        }
    }

    private SendStateListener mDefaultSendStateChangeListener = new SendStateListener() {
        // Last value sent to the changed callback; null until the first notification.
        private Boolean isSendAvailableLastRecord = null;

        @Override
        public void onSendAvailableStateChanged(boolean isAvailable) {
            // Every available notification retries the app id lookup.
            if (isAvailable) {
                tryGetAppId();
            }
            if (mSendStateChangeListener != null) {
                // The updated callback fires on every notification, but the changed callback fires
                // only when the value differs from the last one: true, true, false fires updated
                // three times and changed twice.
                mSendStateChangeListener.onSendAvailableStateUpdated(isAvailable);
            }
            if (isSendAvailableLastRecord != null && isAvailable == isSendAvailableLastRecord) {
                MyLog.w("KwaiSignalManager onSendAvailableStateChanged but cancel , new is :" + isAvailable + " old is:" + isSendAvailableLastRecord);
            } else {
                if (mSendStateChangeListener != null) {
                    mSendStateChangeListener.onSendAvailableStateChanged(isAvailable);
                }
            }
            isSendAvailableLastRecord = isAvailable;
        }
    };

    /**
     * 获取上下文
     */
    public Context getApplication() {
        return mApplication;
    }

    /**
     * 获取客户端信息
     */
    public IMClientAppInfo getClientAppInfo() {
        // Never returns null, but before init each call returns a new object, so values written to
        // it are lost.
        return mClientAppInfo == null ? new IMClientAppInfo() : mClientAppInfo;
    }

    /**
     * 获取客户端用户信息
     */
    public ClientUserInfo getClientUserInfo() {
        // Same fallback as getClientAppInfo: before init each call returns a new ClientUserInfo.
        return mClientUserInfo == null ? new ClientUserInfo() : mClientUserInfo;
    }

    /**
     * 验证是否是自己
     *
     * @param appId  appid
     * @param userId userId
     */
    public boolean isMe(int appId, String userId) {
        // Both the app id and the user id must match the stored ones.
        return getClientAppInfo().getAppId() == appId
                && StringUtils2.isEqual(getClientUserInfo().getUserId(), userId);
    }

    /**
     * 获取 InstanceId
     */
    public long getInstanceId() {
        // Reads the instance id from ConfigManager.
        return ConfigManager.getInstanceId();
    }
}
