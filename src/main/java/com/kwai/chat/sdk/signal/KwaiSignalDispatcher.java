/*
 * Routes signalling commands for one sub-business. Pushes pass through isAcceptCmd and handlePush,
 * then dispatchSignal delivers them asynchronously to every listener registered for that command.
 * The send methods wrap a command and payload in PacketData and hand it to a shared PacketSender.
 * The user-info supplier, app-info supplier and packet sender are static and shared by every
 * instance, so init must run before any push is handled or anything is sent. mSupportSignals, the
 * set of accepted commands, grows on registration and shrinks when the last listener for a command
 * is removed.
 */
package com.kwai.chat.sdk.signal;

import android.support.annotation.Keep;

import com.kwai.chat.kwailink.client.PacketReceiveListener;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.data.ClientAppInfo;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.client.NoticeListener;
import com.kwai.chat.sdk.client.PushListener;
import com.kwai.chat.sdk.utils.PacketUtils;
import com.kwai.chat.sdk.utils.Supplier;
import com.kwai.middleware.azeroth.async.AsyncRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类说明：Signal信令分发器
 */
@Keep
public class KwaiSignalDispatcher {
    static Supplier<ClientUserInfo> sUserInfoSupplier;
    private static Supplier<ClientAppInfo> sAppInfoSupplier;
    private static PacketSender mPacketSender;

    /**
     * Default timeout used by sendSync(String, byte[]): 10 * 1000 = 10000, documented as 10
     * seconds.
     */
    static final int COMMON_TIMEOUT = 10 * 1000;
    /*package*/ static void init(
            Supplier<ClientUserInfo> userInfoSupplier,
            Supplier<ClientAppInfo> appInfoSupplier,
            PacketSender packetSender) {
        KwaiSignalDispatcher.sUserInfoSupplier = userInfoSupplier;
        KwaiSignalDispatcher.sAppInfoSupplier = appInfoSupplier;
        KwaiSignalDispatcher.mPacketSender = packetSender;
    }

    private static final BizDispatcher<KwaiSignalDispatcher> mDispatcher = new BizDispatcher<KwaiSignalDispatcher>() {
        @Override
        protected final KwaiSignalDispatcher create(String subBiz) {
            return new KwaiSignalDispatcher(subBiz);
        }
    };

    static KwaiSignalDispatcher get(String subBiz) {
        // Delegates to the shared BizDispatcher, whose create builds a dispatcher for the given
        // sub-business name.
        return mDispatcher.get(subBiz);
    }

    private static final int INIT_CAPACITY_NUM = 2;
    /**
     * 记录异步发送信令的时间
     */
    private static Map<String, Long> mSendAsyncTimeMap = new HashMap<>(INIT_CAPACITY_NUM);

    /**
     * Maps each listener to the command set from its first registration; dispatch scans every
     * entry.
     */
    private final Map<KwaiSignalListener, Set<String>> mSignalListeners;

    private final Map<NoticeListener, Set<String>> mNoticeListeners;

    private PacketReceiveListener mClientPacketListener = null;

    private PushListener mKwaiPushDataListener;

    private final String mSubBiz;

    private KwaiSignalDispatcher(String biz) {
        mSubBiz = biz;

        mSignalListeners = new ConcurrentHashMap<>();

        mNoticeListeners = new ConcurrentHashMap<>();

        mKwaiPushDataListener = new PushListener() {
            @Override
            public boolean isAcceptCmd(String s) {
                return mSupportSignals.contains(s);
            }

            @Override
            public void handlePush(final String cmd, final byte[] data) {
                // Runs off the caller's thread. The target given to listeners is the user id read
                // from the static supplier at dispatch time.
                AsyncRunner.run(() -> dispatchSignal(sUserInfoSupplier.get().getUserId(), cmd, data));
            }
        };
    }

    boolean isAcceptCmd(String cmd) {
        return mKwaiPushDataListener.isAcceptCmd(cmd);
    }

    void handlePush(final String command, final byte[] data) {
        mKwaiPushDataListener.handlePush(command, data);
    }

    void onReceive(List<PacketData> packetDataList) {
        // Packet lists are forwarded only after setPushPacketListener has set a listener;
        // otherwise they are dropped.
        if (mClientPacketListener != null) {
            mClientPacketListener.onReceive(packetDataList);
        }
    }

    /**
     * 分发交互数据
     * @param cmd 命令字
     * @param data 交互数据
     */
    final void dispatchSignal(String target, String cmd, byte[] data) {
        // Matching listeners are copied into a list first, so registration changes during delivery
        // do not affect this round.
        List<KwaiSignalListener> listeners = getFilterSignalListeners(cmd);
        /** 分发数据 */
        for (KwaiSignalListener listener : listeners) {
            listener.onSignalReceive(target, cmd, data);
        }
    }

    /**
     * 获取支持cmd的监听器
     * @param cmd 命令字
     */
    private List<KwaiSignalListener> getFilterSignalListeners(String cmd) {
        List<KwaiSignalListener> result = new ArrayList<>();
        for (Map.Entry<KwaiSignalListener, Set<String>> entry : mSignalListeners.entrySet()) {
            if (entry.getValue().contains(cmd)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    /**
     * 支持的消息命令
     **/
    final Set<String> mSupportSignals = new HashSet<>();

    /**
     * Signal信令监听注册
     * @param listener 监听器
     * @param cmds 命令字列表
     */
    public void registerSignalListener(KwaiSignalListener listener, String... cmds) {
        // Null listeners are ignored. Commands are marked supported on every call, even for a
        // listener already registered, whose stored set is then left unchanged. For example,
        // register(L, "a") then register(L, "b") gives a supported set of {a, b}, but L still
        // receives only "a".
        if (listener == null) {
            return;
        }

        // The same lock guards every write to mSupportSignals in this class.
        synchronized (mSignalListeners) {
            //注册时,预先关联信令
            for (String cmd : cmds) {
                // If any command is new, the whole array is added; duplicates have no effect on
                // the set, so the result equals adding every command.
                if (!mSupportSignals.contains(cmd)) {
                    mSupportSignals.addAll(Arrays.asList(cmds));
                }
            }

            Set<String> cmdSet = mSignalListeners.get(listener);
            if (cmdSet == null) {
                cmdSet = new HashSet<>(2);
                cmdSet.addAll(Arrays.asList(cmds));
                mSignalListeners.put(listener, cmdSet);
            }
        }
    }

    /**
     * Signal信令监听反注册
     * @param listener 监听器
     */
    public void unRegisterSignalListener(KwaiSignalListener listener) {
        synchronized (mSignalListeners) {
            // For each command the removed listener held, the remaining listeners are scanned.
            // Only a command that no other listener holds is dropped from the supported set, after
            // which pushes for it are no longer accepted.
            Set<String> cmdSet = mSignalListeners.remove(listener);
            if (cmdSet == null) {
                return;
            }
            for (String cmd : cmdSet) {
                boolean hasRegister = false;
                //看是否有其他监听器注册了这个信令
                for (Map.Entry<KwaiSignalListener, Set<String>> entry : mSignalListeners.entrySet()) {
                    if (entry.getValue().contains(cmd)) {
                        hasRegister = true;
                        break;
                    }
                }
                //没有地方监听这个信令但是上面关联了监听信令,就取消这个信令
                if (!hasRegister && mSupportSignals.size() > 0) {
                    mSupportSignals.remove(cmd);
                }
            }
        }
    }

    //=========== 信令发送 ============

    /**
     * 同步发送信令
     * @param cmd 命令字
     * @param data 交互数据
     * @param timeOut 发送超时时间
     */
    public PacketData sendSync(String cmd, byte[] data, int timeOut) {
        return mPacketSender.sendSync(build(cmd, data), timeOut);
    }

    /**
     * 同步发送信令 默认10s超时
     * @param cmd 命令字
     * @param data 交互数据
     */
    public PacketData sendSync(String cmd, byte[] data) {
        return sendSync(cmd, data, COMMON_TIMEOUT);
    }

    /**
     * 异步发送信令
     * @param cmd 命令字
     * @param data 交互数据
     */
    public void sendAsync(String cmd, byte[] data, int timeOut, SendPacketListener listener) {
        mPacketSender.sendAsync(build(cmd, data), timeOut, listener);
    }

    /**
     * 异步发送信令(无需反馈)
     * @param cmd 命令字
     * @param data 交互数据
     * @param isPushAck 是否是Push Ack消息
     */
    public void sendAsync(String cmd, byte[] data, boolean isPushAck) {
        // Records the send time per command in a static map shared by all dispatchers; a later
        // call overwrites the earlier time.
        mSendAsyncTimeMap.put(cmd, System.currentTimeMillis());
        mPacketSender.sendAsync(build(cmd, data), isPushAck);
    }

    private PacketData build(String cmd, byte[] data) {
        // The sub-business name passes through BizDispatcher.getNonMainOrNull before being set on
        // the packet.
        String subBiz = BizDispatcher.getNonMainOrNull(mSubBiz);
        final PacketUtils.PacketParams request = new PacketUtils.PacketParams();
        {
            request.subBiz = subBiz;
            request.command = cmd;
            request.data = data;
        }
        PacketData packetData = new PacketData();
        {
            packetData.setCommand(request.command);
            packetData.setData(request.data);
            packetData.setSubBiz(request.subBiz);
        }
        return packetData;
    }

    /**
     * 设置上行和下行Packet监听器
     * @param packetListener 上行下行信令回调通知
     */
    public void setPushPacketListener(PacketReceiveListener packetListener) {
        mClientPacketListener = packetListener;
    }

    /**
     * Transport injected by init; each send method hands it a PacketData made by build.
     */
    interface PacketSender {

        void sendAsync(PacketData signal, boolean isPushAck);

        void sendAsync(PacketData signal, int timeOut, SendPacketListener listener);

        PacketData sendSync(PacketData signal, int timeOut);
    }
}
