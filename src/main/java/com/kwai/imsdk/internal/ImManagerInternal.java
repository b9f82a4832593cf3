/*
 * Per-business-key IM manager: a BizDispatcher creates one instance per sub-biz key on first
 * request. Each instance tracks the open conversation in chatManager and caches a KwaiChatManager
 * per target. init2 fills in default components, builds the client app info and starts the signal
 * manager, message client and dispatcher; connect logs in and tracks send availability; logout
 * clears the static connect callback and wipes data when the environment changed. Changes arrive
 * through messageSyncListener and connectionListener, are routed with dispatchToChatManager and
 * fanned out on the main thread with notifyMessageListeners. sdkConfig and connectCallback are
 * static, shared by all instances, and sdkConfig is built lazily by whichever path needs it first.
 */
package com.kwai.imsdk.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelEvent;
import com.kuaishou.protobuf.im.basic.channel.nano.ChannelEventData;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.basic.config.option.RequestOptions;
import com.kuaishou.proto.im.message.MessageRequest;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.client.LinkStateListener;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.chat.sdk.client.SendStateListener;
import com.kwai.chat.sdk.logreport.config.LogUploadConfig;
import com.kwai.chat.sdk.logreport.config.UploadSpeedLimit;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.IMClientAppInfo;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.ConnectionListener;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.ConversationListener;
import com.kwai.imsdk.ExtraMarker;
import com.kwai.imsdk.ImBaseComponent;
import com.kwai.imsdk.KwaiIMConfig;
import com.kwai.imsdk.MessageTarget;
import com.kwai.imsdk.RetryListener;
import com.kwai.imsdk.SendCallback;
import com.kwai.imsdk.SignalMarker;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.ClientListener;
import com.kwai.imsdk.internal.client.MessageChangeListener;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.config.ResourceConfig;
import com.kwai.imsdk.internal.dataobj.MessageDispatcher;
import com.kwai.imsdk.internal.dataobj.PushEventListener;
import com.kwai.imsdk.internal.db.KwaiMsgDao;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.model.ReservedHolder;
import com.kwai.imsdk.internal.uri.KsUri;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.util.AppLog;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.internal.util.Optional;
import com.kwai.imsdk.internal.util.ResourceUploadHelper;
import com.kwai.imsdk.internal.utils.TwoLevelCache;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.imsdk.modules.DownloadLoaderImpl;
import com.kwai.imsdk.modules.DefaultLogLoader;
import com.kwai.imsdk.modules.SdkComponents;
import com.kwai.middleware.azeroth.async.AsyncRunner;
import com.kwai.middleware.azeroth.env.AzerothEnvironment;
import com.kwai.middleware.azeroth.utils.DeviceUtils;
import com.kwai.middleware.azeroth.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public final class ImManagerInternal {

    /**
     * Null until the first switch; loadHistoryMessages, getMessages and sendMessage call
     * switchChatManager before reading it, and activateCachedManager can replace it from other
     * threads, hence volatile.
     */
    public volatile KwaiChatManager chatManager;
    /**
     * Keyed by CodeUtils.buildKey(targetId, targetType); filled by switchChatManager and read by
     * activateCachedManager and dispatchToChatManager.
     */
    public TwoLevelCache<String, KwaiChatManager> chatManagers = new TwoLevelCache<>();

    /**
     * Shared with ConnectRetryTask, which stops re-login attempts once it exceeds 3; reset to 0 by
     * state 0 and by send availability.
     */
    final AtomicInteger retryCount = new AtomicInteger(0);
    /**
     * Read by notifyMessageListeners: priority 1 listeners get the full batch, priority 0 the
     * filtered batch, other priorities nothing.
     */
    public final List<ConversationListener> msgListeners = new ArrayList<>();
    private final List<SignalMarker> pushListeners = new ArrayList<>();
    private final List<ExtraMarker> channelListeners = new ArrayList<>();
    /**
     * Static, so every instance shares it. init2 registers it with MsgDispatchManager, and
     * getMessageList rebuilds each database message through it.
     */
    public static final MsgConverter msgConverter = new KwaiMsgConverter();
    /**
     * Static, so the last connect call on any instance wins; logout sets it to null, which
     * silences notifyConnectionState and ConnectRetryTask.
     */
    static ConnectionListener connectCallback;
    /**
     * Handed to the message layer; converts change batches into chat manager updates and
     * main-thread listener events.
     */
    public MessageChangeListener messageSyncListener = new MessageSyncListener(this);
    /**
     * ChannelHeartbeatTask calls onChannelsQuit from its io thread; both callbacks post their work
     * to the main thread.
     */
    public PushEventListener receiptListener = new PushEventListener() {

        @Override
        public void onPushEvent(final ChannelEvent event, final ChannelEventData messageIds) {
            Schedulers.mainThread.scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    for (SignalMarker listener : pushListeners) {

                    }
                }
            });
        }


        @Override
        public void onChannelsQuit(final String[] msgTargets) {
            Schedulers.mainThread.scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    for (SignalMarker listener : pushListeners) {
                    }
                }
            });
        }

    };


    public MessageDispatcher serverEventListener = new MessageDispatcher() {

        @Override
        public void onDispatch(final MessageRequest request, final ReadTarget target, final int code, final RequestOptions options) {
            // Only pass-through messages with code 0 reach the channel listeners; the loop runs on
            // the main thread.
            Schedulers.mainThread.scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (code == 0) {
                        for (ExtraMarker listener : channelListeners) {
                            String.valueOf(target.uid);
                        }
                    }
                }
            });
        }
    };
    /**
     * Receives target and receipt updates from the client layer; onReceiptStatusChanged applies
     * receipts only to the open conversation.
     */
    public ClientListener connectionListener = new ClientListener() {

        @Override
        public void onTargetUpdated(String targetId, int targetType) {
            if (chatEventCallback != null) {
                // Runs only when chatEventCallback is set; a cached manager for the target becomes
                // the current one, otherwise nothing changes.
                if (!activateCachedManager(targetType, targetId)) {
                    return;
                }
            }
        }

        @SuppressLint("CheckResult")
        @Override
        public void onReceiptStatusChanged(List<TaskRecord> records) {
            // 只处理当前会话的回执
            if (chatManager == null || CollectionUtils.isEmpty(records) || !TextUtils.equals(chatManager.targetId, records.get(0).path) || chatManager.targetType != records.get(0).status) {
                return;
            }
            // Only the first record's path and status are compared with the open conversation's id
            // and type; later records in the batch are not checked.
            final List<KwaiMsg> updatedMsgs = new ArrayList<>();
            // Keyed by startOffset, so two records with the same seq leave only the later one.
            Map<Long, TaskRecord> tasks = new HashMap<>();
            for (TaskRecord record : records) {
                // Records whose seq is beyond the manager's max seq are skipped, since no cached
                // message can carry them yet.
                if (record.startOffset <= chatManager.getMaxSeq()) {
                    long seq = record.startOffset;
                    MessageCache msgCache = chatManager.msgCache;
                    MessageCache.SeqRangeList seqRanges = msgCache.seqRanges;
                    long localSeq = -1L;
                    long rangeSeq;
                    if (seqRanges.ranges != null && !seqRanges.ranges.isEmpty()) {
                        // Minimum seq of the last cached range, or -1 when there are no ranges.
                        rangeSeq = seqRanges.ranges.get(seqRanges.ranges.size() - 1).getMinSeq();
                    } else {
                        rangeSeq = -1L;
                    }
                    if (msgCache.dedupedMsgs != null && !msgCache.dedupedMsgs.isEmpty()) {
                        // Seq of the last deduped cached message, or -1 when none are cached.
                        localSeq = msgCache.dedupedMsgs.get(msgCache.dedupedMsgs.size() - 1).getSeq();
                    }
                    // 只保留不早于已缓存范围起点的回执
                    if (seq >= (rangeSeq > 0L && localSeq > 0L ? Math.min(rangeSeq, localSeq) : Math.max(rangeSeq, localSeq))) {
                        // Threshold example: range 50 and local 40 are both positive, so min gives
                        // 40 and seq 45 is kept; with range -1 and local 40, max gives 40; with
                        // both -1 every seq passes.
                        tasks.put(record.startOffset, record);
                    }
                }
            }
            if (!tasks.isEmpty()) {
                // Matches cached messages to receipts by seq and writes the receipt status onto
                // those message objects.
                for (KwaiMsg msg : chatManager.getMessageList()) {
                    if (tasks.containsKey(msg.getSeq())) {
                        msg.setReceiptStatus(tasks.get(msg.getSeq()));
                        updatedMsgs.add(msg);
                    }
                }
                if (!updatedMsgs.isEmpty()) {
                    if (chatManager != null) {
                        // The chat manager is updated synchronously on this thread with change
                        // type 2; the listener notification is posted to the main thread
                        // afterwards.
                        chatManager.onMessages(2, updatedMsgs);
                    }
                    // 通知客户端
                    Schedulers.mainThread.scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            notifyMessageListeners(ImManagerInternal.this, 2, updatedMsgs);
                        }
                    });
                }
            }
        }
    };
    /**
     * The sub-biz key this instance was created for; it selects the subscriptions, message client,
     * DAO and signal client used by the code here.
     */
    public final String instanceKey;
    public KwaiIMConfig config;
    private Context context;
    /**
     * Static resource configuration shared by every instance; created by loadSdkConfig,
     * loadResourceConfig or ensureResourceManager, whichever runs first.
     */
    private static SdkConfig sdkConfig;
    private ImBaseComponent chatEventCallback;
    /**
     * Creates an instance the first time an unknown key is requested; getInstance() uses the null
     * key.
     */
    private static final BizDispatcher<ImManagerInternal> instances = new BizDispatcher<ImManagerInternal>() {
        @Override
        public ImManagerInternal create(String subBiz) {
            return new ImManagerInternal(subBiz);
        }
    };

    private ImManagerInternal(String subBiz) {
        instanceKey = subBiz;
    }

    public static ImManagerInternal getInstance() {
        return getInstance(null);
    }

    public static ImManagerInternal getInstance(String subBiz) {
        return instances.get(subBiz);
    }

    //初始化
    public final void init2(Context context, KwaiIMConfig config) {
        // A DownloadLoaderImpl and a DefaultLogLoader are always added when missing; components the
        // caller supplied are kept.
        if (config != null) {
            if (config.extraConfigs == null) {
                config.extraConfigs = new HashSet<>();
                config.extraConfigs.add(new DownloadLoaderImpl());
                config.extraConfigs.add(new DefaultLogLoader().setLogDirName(config.linkLogFileDir));
            } else {
                if (SdkComponents.findDownloadLoader(config) == null) {
                    config.extraConfigs.add(new DownloadLoaderImpl());
                }
                if (SdkComponents.findLogLoader(config) == null) {
                    config.extraConfigs.add(new DefaultLogLoader().setLogDirName(config.linkLogFileDir));
                }
            }
        }
        // Stored before the builder below reads config fields, so a null config reaches those
        // reads.
        this.config = config;
        this.context = context;
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        int versionCode = 0;
        try {
            // Only versionName and versionCode are read from the package info; any failure leaves
            // "" and 0 in the app info.
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            }
        } catch (Throwable throwable) {
            Log.e("@", "fail to version", throwable);
        }
        Map<String, String> kwaiSignalRequestHeaderInfo = new HashMap<>();
        // Sent to the signal layer as extension header info through setExtensionInfoMap.
        kwaiSignalRequestHeaderInfo.put("imsdkVersion", "3.0.6.16");

        // The same KwaiIMConfig device id fills the three device id fields.
        IMClientAppInfo appInfo = new IMClientAppInfo.Builder()
                .setSid(config.sid)
                .setAppName(config.appName)
                .setAppPackageName(context.getPackageName())
                .setAppVersionCode(versionCode)
                .setAppVersionName(versionName)
                .setAppReleaseChannel(config.appReleaseChannel)
                .setKwaiDid(KwaiIMConfig.getDeviceId())
                .setSoftDid(KwaiIMConfig.getDeviceId())
                .setDeviceId(KwaiIMConfig.getDeviceId())
                .setLinkLogFileDir(config.linkLogFileDir)
                .setLocale(AzerothEnvironment.get().getCommonParams()::getLocale)
                .setExtensionInfoMap(kwaiSignalRequestHeaderInfo)
                .setEnableCrashTracing(config.enableCrashTracing)
                .setEnableLinkLog(config.enableLinkLog)
                .setDeviceNameSupplier(Optional.of(config.deviceName).or(() -> getDeviceName(context)))
                .setEnv(config.environment)
                .setEnablePowerSave(config.enablePowerSave)
                .setServerIpLimitCount(config.serverIpLimitCount)
                .build();
        // Components are initialised before the signal manager and message client start; linkMode
        // 1 passes true to the signal manager init.
        SdkComponents.initComponents(context, this.config);
        KwaiSignalManager.getInstance().init(context, appInfo, config.linkMode == 1);
        MessageSDKClient.init(context, appInfo, new LogUploadConfig("YOUR_LOG_REPORT_APP_ID", UploadSpeedLimit.LIMIT_NORMAL_S));
        // Registers the shared msgConverter and the supported types with the dispatcher.
        MsgDispatchManager.init(msgConverter, config.supportMstTypes);
        // Runs on a background runner, so sdkConfig can still be null afterwards;
        // loadResourceConfig and ensureResourceManager build one themselves in that case.
        AsyncRunner.run(() -> loadSdkConfig(context, config));


        MessageUtils.visibleFilter = config.visibleFilter;
        // Link events map to states 3 for ready, 2 for closed and 4 for failed; in
        // ConnectRetryTask 2, 3 and 4 trigger a re-login attempt.
        KwaiSignalManager.getInstance().setKwaiLinkEventListener(new LinkStateListener() {

            @Override
            public void onLinkReady() {
                notifyConnectionState(ImManagerInternal.this, 3);
            }

            @Override
            public void onLinkClosed() {
                notifyConnectionState(ImManagerInternal.this, 2);
            }

            @Override
            public void onLinkFailed() {
                notifyConnectionState(ImManagerInternal.this, 4);
            }
        });
    }

    private static String getDeviceName(Context context) {
        return DeviceUtils.getDeviceName(context);
    }

    private static void loadSdkConfig(Context context, KwaiIMConfig config) {
        sdkConfig = new SdkConfig(context, config.resourceConfigVersion, config.fetchRemoteResourceConfig);
    }

    @Deprecated
    public final void connect(String uid, String serviceToken, String sid, String sSecurity, ConnectionListener callback) {
        AppLog.debug("connect: uid=" + uid);
        ImManagerInternal.connectCallback = callback;

        MessageSDKClient.addSendStateListener(new SendStateListener() {
            @Override
            public void onSendAvailableStateChanged(boolean available) {
                AppLog.debug("onSendAvailable changed: " + available);
                // Availability maps to state 0 and loss to state 1; becoming available also resets
                // the retry count here.
                notifyConnectionState(ImManagerInternal.this, available ? 0 : 1);
                if (available) {
                    retryCount.set(0);
                }
            }
        });
        MessageSDKClient.setSyncListener(instanceKey, callback);
        try {
            // Login failures are logged and swallowed, so connect returns normally and the
            // resource config is still loaded.
            MessageSDKClient.login(uid, sid, serviceToken, sSecurity);
        } catch (Exception e) {
            AppLog.debug(e.getMessage());
            e.printStackTrace();
        }
        AsyncRunner.run(() -> loadResourceConfig());

    }

    private void loadResourceConfig() {
        // Built here if init2's background load has not finished yet.
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig(context, config.resourceConfigVersion, config.fetchRemoteResourceConfig);
        }
        // 先加载本地 sdk 配置，再从服务器拉取
        SdkConfig resourceManager = sdkConfig;
        // A cached JSON config under "key_im_resource_config" is applied first; an empty string
        // means none, and malformed JSON is printed and ignored.
        String localConfig = resourceManager.preferences.getString("key_im_resource_config", "");
        if (!localConfig.isEmpty()) {
            try {
                resourceManager.applyResourceConfig(resourceManager.jsonParser.fromJson(localConfig, ResourceConfig.class));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Locked on the config object; default servers are added only when the list exists and is
        // empty, so a populated list is kept.
        synchronized (resourceManager) {
            if (resourceManager.resourceServers != null && resourceManager.resourceServers.isEmpty()) {
                resourceManager.resourceServers.addAll(resourceManager.getDefaultServers());
            }
        }
        // The remote result is applied through applyResourceConfig after the local one, so it
        // replaces what the local step set.
        ResourceUploadHelper.fetchResourceConfig(sdkConfig.resourceConfigVersion, getAppId2(), "", getCurrentUserId(), KwaiIMConfig.getDeviceId(), sdkConfig.fetchRemoteResourceConfig, sdkConfig::applyResourceConfig);
    }

    /**
     * 断连
     */
    public final void logout() {
        // Order: post a ReservedHolder event, drop the connect callback, queue the environment
        // check on an io thread, remove the send state listener, then log out.
        AppLog.debug("logout: previous uid=" + getCurrentUserId());

        EventBus.getDefault().post(new ReservedHolder());
        connectCallback = null;
        Schedulers.ioThread.scheduleDirect(() -> syncEnvironment());
        MessageSDKClient.removeSendStateListener((SendStateListener) null);
        MessageSDKClient.logout();
    }

    private void syncEnvironment() {
        // Data is cleared when the stored environment differs from config.environment; the default
        // -1 means the first check always clears and records it, e.g. stored -1 and env 0 clears
        // data and stores 0.
        if (config != null) {
            Context application = KwaiSignalManager.getInstance().getApplication();
            KwaiIMConfig currentConfig = config;
            int env = currentConfig != null ? currentConfig.environment : 0;
            // 若应用切换环境，需要清空数据
            SharedPreferences prefs = application.getSharedPreferences("IMSDK_CONFIG", Context.MODE_PRIVATE);
            int previousEnv = prefs.getInt("currentEnv", -1);
            if (previousEnv != env) {
                prefs.edit().putInt("currentEnv", env).apply();
                MessageSDKClient.clearData();

            }
        }
    }

    /**
     * 获取可用的默认服务器地址
     */
    public final List<String> getServerList(final KsUri resType) {
        // observeInstance ensures sdkConfig exists; with no scheduler involved, blockingFirst runs
        // the lookup on the calling thread.
        List<String> urls = observeInstance()
                .map(new Function<ImManagerInternal, List<String>>() {

                    @Override
                    public List<String> apply(ImManagerInternal instance) {
                        return resolveUrls(resType, instance);
                    }
                })
                .blockingFirst();
        return urls;
    }

    /**
     * Order is primary URL, then the resolved list, then the fallback URL, so n resolved URLs
     * yield a list of n + 2.
     */
    private static List<String> resolveUrls(KsUri resType, ImManagerInternal instance) {
        SdkConfig resourceManager = sdkConfig;
        Point thumbSize = UploadDefaults.THUMB_SIZE;
        List<String> serverList = new ArrayList<>();
        serverList.add(resourceManager.resolveUrl(resType, thumbSize));
        serverList.addAll(resourceManager.resolveUrls(resType, thumbSize));
        serverList.add(resourceManager.resolveFallbackUrl(resType, thumbSize));
        return serverList;
    }

    /**
     * 获取可用的备用服务器地址
     */
    public final List<String> getBackupServerList(final KsUri resType) {
        return observeInstance()
                .map(new Function<ImManagerInternal, List<String>>() {

                    @Override
                    public List<String> apply(ImManagerInternal instance) {
                        return getBackupServers(resType, instance);
                    }
                })
                .blockingFirst();
    }

    /**
     * Returns sdkConfig.resolveServers for the type; getFallbackServers uses the same call.
     */
    private static List<String> getBackupServers(KsUri resType, ImManagerInternal instance) {
        return sdkConfig.resolveServers(resType);
    }

    /**
     * 获取可用的兜底服务器地址
     */
    public final List<String> getFallbackServerList(final KsUri resType) {
        return observeInstance()
                .map(new Function<ImManagerInternal, List<String>>() {

                    @Override
                    public List<String> apply(ImManagerInternal instance) {
                        return getFallbackServers(resType, instance);
                    }
                })
                .blockingFirst();
    }

    private static List<String> getFallbackServers(KsUri resType, ImManagerInternal instance) {
        return sdkConfig.resolveServers(resType);
    }

    /**
     * 获取本地化的消息名称
     */
    @SuppressLint("CheckResult")
    public final String getLocalizedName(final KwaiMsg msg) {
        return observeInstance()
                .map(new Function<ImManagerInternal, String>() {

                    @Override
                    public String apply(ImManagerInternal instance) {
                        return resolveLocalizedName(msg, instance);
                    }
                })
                .blockingFirst();
    }

    /**
     * The message name is looked up as a string resource of the app package; an empty name gives
     * "", and a name with no such resource makes getIdentifier return 0, so getString throws.
     */
    private static String resolveLocalizedName(KwaiMsg msg, ImManagerInternal instance) {
        SdkConfig resourceManager = sdkConfig;
        if (TextUtils.isEmpty(msg.getName())) {
            return "";
        }
        String name = msg.getName();
        Context context = resourceManager.context;
        Resources resources = context.getResources();
        return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
    }

    /**
     * Checks run in order and the first failure wins, each with code -113; a null message reaches
     * the callback as null; only target types 0, 4 and 5 pass, and message state 0 is rejected.
     */
    public static boolean checkSendable(KwaiMsg msg, SendCallback callback) {
        if (msg == null) {
            callback.onFailure(msg, -113, "sendMessage with null KwaiMsg");
            return false;
        } else if (TextUtils.isEmpty(msg.getTarget())) {
            callback.onFailure(msg, -113, "sendMessage without target");
            return false;
        } else if (msg.getTargetType() != 0 && msg.getTargetType() != 4 && msg.getTargetType() != 5) {
            callback.onFailure(msg, -113, "sendMessage with illegal @TargetType: " + msg.getTargetType());
            return false;
        } else if (msg.getMessageState() == 0) {
            MyLog.w("KwaiIMManagerInternal", "msg already in sending progress: cid=" + msg.getClientSeq());
            callback.onFailure(msg, -113, "msg already in sending progress: cid=" + msg.getClientSeq());
            return false;
        } else {
            return true;
        }
    }

    /**
     * 拉取历史记录，返回缓存的消息<br/>
     * 切换到新的会话时，会在后台补齐本地缺失的消息
     *
     * @param seq        seq
     * @param count      数量
     * @param isBackward 拉取方向
     * @return 当前已缓存的消息
     */
    public final Pair<Boolean, List<KwaiMsg>> loadHistoryMessages(final MessageTarget target, long seq, int count,
                                                                  boolean isBackward) {
        // True only when the current manager changed, so the background gap repair runs once per
        // switch rather than on every page load.
        boolean enabled = switchChatManager(target.getTargetType(), target.getTargetId());

        if (enabled) {
            Schedulers.ioThread.scheduleDirect(() -> repairMessageGap(target, count));
        }

        // Returns the cached page at once; messages pulled by the repair arrive later through the
        // change listeners.
        return chatManager.pullMessages(seq, count, isBackward);
    }

    /**
     * 依靠本地缓存的消息，查询端上消息gap信息，补齐消息。
     */
    private void repairMessageGap(MessageTarget target, int count) {
        // Pulls missing history for a conversation from local DB state; a count of 0 or less
        // becomes 20.
        MessageClient client = MessageClient.getInstance(instanceKey);
        final String targetId = target.getTargetId();
        final int targetType = target.getTargetType();
        if (count <= 0) {
            count = 20;
        }
        MessageInfo conversation = ConversationDaoProvider.getDao(client.userId).getConversation(targetId, targetType);
        //从数据库中获取最新的消息，用来判断是否连续
        List<KwaiMsg> latestMsgList = MessageBiz.getInstance(client.userId).
                loadMessagesAround(targetId, targetType, Long.MAX_VALUE, count, true, KwaiMsgDao.Properties.Seq,
                        KwaiMsgDao.Properties.ClientSeq);
        // Example with readStatus above 0: continuous seqs [105, 104, 103] and cached max 110 pull
        // 105 to 110; non-continuous [105, 101] pull 101 to 105; zero or one local message pulls 0
        // to Long.MAX_VALUE.
        if (conversation != null && conversation.readStatus > 0) {
            if (latestMsgList == null || latestMsgList.size() <= 1) {
                MessageManager.getInstance(client.userId).pullOldMessages(0L, Long.MAX_VALUE, count, targetId, targetType);
            } else if (MessageBiz.getInstance(client.userId).isSeqContinuous(latestMsgList)) {
                if (MsgSeqCache.getInstance(client.userId).getMsgSeqInfo(targetId, targetType)
                        == null ? false : MsgSeqCache.getInstance(client.userId).getMsgSeqInfo(targetId, targetType).getMaxSeq() >
                        latestMsgList.get(0).getSeq()) {
                    MessageManager.getInstance(client.userId).pullOldMessages(latestMsgList.get(0).getSeq(),
                            MsgSeqCache.getInstance(client.userId).getMsgSeqInfo(targetId, targetType).getMaxSeq(),
                            count, targetId, targetType);
                }
            } else {
                MessageManager.getInstance(client.userId).pullOldMessages(latestMsgList.get(latestMsgList.size() - 1).getSeq(),
                        latestMsgList.get(0).getSeq(), count, targetId, targetType);
            }
        } else {
            // Without readStatus above 0, only an empty or single-message history triggers a full
            // pull.
            if (latestMsgList == null || latestMsgList.size() <= 1) {
                MessageManager.getInstance(client.userId).pullOldMessages(0L, Long.MAX_VALUE, count, targetId, targetType);
            }
        }
    }

    /**
     * 返回已获取到的消息列表<br/>
     * 如果消息有缺失，seq会呈现分链或者非连续的特征<br/>
     *
     * @param minMsgSeq minMsgSeq
     * @return 当前已缓存的消息
     */
    public final List<KwaiMsg> getMessageList(final MessageTarget target,
                                              long minMsgSeq, int count, int msgType) {
        // Reads straight from the database for the given type and start seq, bypassing the chat
        // manager cache.
        List<KwaiMsg> dbMsgs = MessageClient.getInstance(instanceKey).queryLocalMessages(target.getTargetId(), target.getTargetType(), msgType,
                minMsgSeq, count, MessageBiz.sortProperties, false);
        List<KwaiMsg> kwaiMsgs = new ArrayList<>();
        if (dbMsgs != null && dbMsgs.size() > 0) {
            for (KwaiMsg msg : dbMsgs) {
                // Each row is rebuilt through the shared msgConverter; null or empty query results
                // give an empty list.
                kwaiMsgs.add(msgConverter.createMsg(msg));
            }
        }
        return kwaiMsgs;
    }

    /**
     * 直接返回已缓存的消息列表<br/>
     * 如果消息有缺失，seq会呈现分链或者非连续的特征<br/>
     */
    public final List<KwaiMsg> getMessages(MessageTarget target) {
        // A null target returns an immutable empty list and does not change the current
        // conversation.
        if (target == null) {
            return Collections.emptyList();
        } else {
            switchChatManager(target.getTargetType(), target.getTargetId());
            return chatManager.getMessageList();
        }
    }

    @SuppressLint("CheckResult")
    public final void sendMessage(final KwaiMsg msg, final RetryListener callback) {
        // Switching first makes doSendMessage use the account of the message's own conversation;
        // the send runs on io and results are delivered on the main thread.
        switchChatManager(msg.getTargetType(), msg.getTarget());
        Observable.fromCallable(() -> doSendMessage(msg)).subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new BooleanResultConsumer(callback), new MessageErrorConsumer(callback));
    }

    /**
     * The target id comes from the message and the account from the current manager. A null
     * message yields false without sending.
     */
    private Boolean doSendMessage(KwaiMsg message) throws MessageSDKException {
        // Reads chatManager once so the account used cannot change mid-call.
        KwaiChatManager instance = chatManager;
        return message == null ? false :
                MessageClient.getInstance(instance.accountId).resendMessage(message.getTarget(), message.getTargetType(),
                        message.getClientSeq(), true);
    }

    @SuppressLint("CheckResult")
    public static void heartbeatChannels() {
        // One independent stream per instance created so far; each times out after 10 seconds, and
        // a timeout goes to the error consumer.
        for (ImManagerInternal im : instances.all()) {
            Observable.fromCallable(new ChannelHeartbeatTask(im))
                    .timeout(10000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.ioThread)
                    .observeOn(Schedulers.mainThread)
                    .subscribe(new HeartbeatResultConsumer(im), new HeartbeatErrorConsumer(im));
        }
    }


    /**
     * Wraps this instance so the resource config is created before any mapping step reads
     * sdkConfig.
     */
    private Observable<ImManagerInternal> observeInstance() {
        return Observable.just(this).doOnNext(new Consumer<ImManagerInternal>() {
            @Override
            public void accept(ImManagerInternal instance) {
                ensureResourceManager(instance);
            }
        });
    }

    private void ensureResourceManager(ImManagerInternal instance) {
        if (sdkConfig == null) {
            // Uses this instance's context and config, so it needs init2 to have run.
            sdkConfig = new SdkConfig(context, config.resourceConfigVersion, config.fetchRemoteResourceConfig);
        }
    }


    /**
     * 切换聊天
     *
     * @param targetType   会话类型
     * @param targetId     会话key
     * @return 调用方是否需要UI刷新
     */
    public final boolean switchChatManager(int targetType, String targetId) {
        // Example: same type and id returns false with no changes; a cached match becomes current
        // and returns true; otherwise a new manager for the current user is created, cached and
        // made current.
        final KwaiChatManager oldManager = chatManager;

        final boolean isSameManager = isSameManager(targetType, targetId, oldManager);
        if (isSameManager) {
            return false;
        }
        if (!activateCachedManager(targetType, targetId)) {
            chatManager = new KwaiChatManager(getCurrentUserId(), instanceKey,
                    targetType, targetId);
            chatManagers.put(CodeUtils.buildKey(targetId, targetType), chatManager);
        }
        return oldManager != chatManager;
    }



    /**
     * Also used by onTargetUpdated and clearChannelMessages, so those calls change the current
     * conversation when a cached manager exists; resetFlags runs on every activation.
     */
    private boolean activateCachedManager(int targetType, String targetId) {
        if (chatManagers != null) {
            KwaiChatManager cachedManager = chatManagers.get(CodeUtils.buildKey(targetId, targetType));
            final boolean isSameCachedManager = isSameManager(targetType, targetId, cachedManager);
            if (isSameCachedManager) {
                chatManager = cachedManager;
                chatManager.resetFlags();
                return true;
            }
        }
        return false;
    }

    private static boolean isSameManager(int targetType, String targetId,
                                         KwaiChatManager cachedManager) {
        // A null manager never matches; TextUtils.equals treats two null ids as equal.
        return cachedManager != null && cachedManager.targetType == targetType &&
                TextUtils.equals(cachedManager.targetId, targetId);
    }

    public static String getServiceToken2() {
        return KwaiSignalManager.getInstance().getClientUserInfo().getServiceToken();
    }

    public static String getDeviceInfo() {
        return AzerothEnvironment.get().getCommonParams().getDeviceInfo();
    }

    public static String getSdkName() {
        return MessageSDKClient.sid;
    }

    public static String getDeviceId() {
        return KwaiIMConfig.getDeviceId();
    }

    public static String getCurrentUserId() {
        // A null or empty user id is returned as "".
        if (TextUtils.isEmpty(KwaiSignalManager.getInstance().getClientUserInfo().getUserId())) {
            return "";
        }
        return KwaiSignalManager.getInstance().getClientUserInfo().getUserId();
    }

    public static String getAppId2() {
        return String.valueOf(KwaiSignalManager.getInstance().getClientAppInfo().getAppId());
    }

    public final boolean isTestEnv() {
        // Any environment other than 0 counts as test; a null config means false.
        return config != null && config.environment != 0;
    }

    static void dispatchToChatManager(ImManagerInternal instance, int changeType, List<KwaiMsg> msgs) {
        // 优先交给消息所属会话的缓存 manager
        String key = null;
        // The key comes from the first message with a target, so a mixed batch goes to that
        // message's conversation only.
        for (KwaiMsg msg : msgs) {
            if (msg != null && !TextUtils.isEmpty(msg.getTarget())) {
                key = CodeUtils.buildKey(msg.getTarget(), msg.getTargetType());
                break;
            }
        }
        KwaiChatManager manager = instance.chatManagers.get(key);
        // Without a key or a cached manager the batch falls back to the current conversation, and
        // is dropped when none is open.
        if (!TextUtils.isEmpty(key) && manager != null) {
            manager.onMessages(changeType, msgs);
            return;
        }
        if (instance.chatManager != null) {
            instance.chatManager.onMessages(changeType, msgs);
        }
    }

    static void notifyMessageListeners(ImManagerInternal instance, int chatEvent, List<KwaiMsg> updatedMsgs) {
        List<KwaiMsg> messageList = new ArrayList<>();
        boolean empty = CollectionUtils.isEmpty(updatedMsgs);
        if (!empty) {
            for (KwaiMsg msg : updatedMsgs) {
                if (msg != null) {
                    int msgType = msg.getMsgType();
                    // Priority 0 listeners receive type 100 and types outside 100 to 199; for
                    // types [100, 150, 1] they get [100, 1].
                    if (CodeUtils.isCode100(msgType) || !CodeUtils.isCodeInRange100To199(msgType)) {
                        messageList.add(msg);
                    }
                }
            }
        }
        // Every non-null message having type 100 forces event 3; an empty list also leaves this
        // true, giving event 3.
        boolean allRecalled = true;
        for (KwaiMsg msg : updatedMsgs) {
            if (msg != null && !CodeUtils.isCode100(msg.getMsgType())) {
                allRecalled = false;
                break;
            }
        }
        if (allRecalled) {
            chatEvent = 3;
        }
        for (ConversationListener listener : instance.msgListeners) {
            if (listener != null) {
                if (1 == listener.priority) {
                    listener.onMessages(chatEvent, updatedMsgs);
                } else if (listener.priority == 0) {
                    listener.onMessages(chatEvent, messageList);
                }
            }
        }
    }

    static void notifyConnectionState(ImManagerInternal instance, int state) {
        if (connectCallback != null) {
            // Posts ConnectRetryTask to the UI thread; the task checks connectCallback again,
            // since logout may clear it before the task runs.
            ThreadUtils.runOnUiThread(new ConnectRetryTask(instance, state));
        }
    }

    static void clearChannelMessages(ImManagerInternal instance, String[] channelIds) {
        // Each channel is handled on its own; an exception is logged and the loop goes on to the
        // next channel.
        for (String channelId : channelIds) {
            try {
                // Saves the channel conversation as target type 5 before deleting that channel's
                // stored messages.
                ConversationDaoProvider.getDao(instance.instanceKey).saveConversations(Collections.singletonList(new MessageInfo(channelId, 5, 0)), true);
                MessageBiz.getInstance(MessageClient.getInstance(instance.instanceKey).userId).deleteMessages(channelId, 5);
                // A cached manager for the channel becomes the current conversation here, then its
                // paging flags are reset and every cache structure is emptied so stale messages
                // are not served.
                if (instance.activateCachedManager(5, channelId)) {
                    KwaiChatManager manager = instance.chatManager;
                    manager.hasMoreRemote = false;
                    manager.reachedEnd = false;
                    MessageCache msgCache = manager.msgCache;
                    msgCache.sortedMsgs.clear();
                    msgCache.messagesByKey.clear();
                    MessageCache.SeqRangeList seqRanges = msgCache.seqRanges;
                    if (seqRanges.ranges != null) {
                        seqRanges.ranges.clear();
                    }
                    msgCache.dedupedMsgs.clear();
                    msgCache.messageKeys.clear();
                    msgCache.missingRange = null;
                }
            } catch (Exception e) {
                MyLog.e("KwaiIMManagerInternal", "error on cleanMsgOnChannelQuit", e);
            }
        }
    }

}
