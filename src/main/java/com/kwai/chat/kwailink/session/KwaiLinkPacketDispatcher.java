/*
 * Buffers incoming link packets and hands them to client processes, either through registered
 * callbacks or, when none accepts them, through an explicit broadcast intent. dispatchPacket
 * decodes push-notifier commands as UTF-8 text and posts them to the global serialized thread. It
 * queues every other packet as MSG_ADD_PACKET for processMessage. processMessage files each packet
 * into one of two seq-keyed caches and schedules MSG_DISPATCH_PACKET. That message sends the
 * normal cache as one batch and passes the divide cache to FragmentPacketDivide. The two caches
 * are read and written only from processMessage and the helpers it calls, while both callback
 * lists are locked because notifyPushNotifierCallback runs on another thread and registration can
 * come from any caller.
 */
package com.kwai.chat.kwailink.session;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.kwai.chat.components.clogic.async.AsyncSerializedTask;
import com.kwai.chat.components.clogic.async.CustomHandlerThread;
import com.kwai.chat.kwailink.IPacketReceiveCallback;
import com.kwai.chat.kwailink.IPushNotifierCallback;
import com.kwai.chat.kwailink.base.KwaiLinkGlobal;
import com.kwai.chat.kwailink.client.KwaiLinkNotifyClientBroadcastReceiver;
import com.kwai.chat.kwailink.constants.KwaiLinkCmd;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.debug.KwaiLinkLog;
import com.kwai.chat.kwailink.debug.PacketRTT;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息的处理分派
 */
public class KwaiLinkPacketDispatcher extends CustomHandlerThread {

    private static final String TAG = "PacketDispatcher";

    /**
     * 最大消息处理延时时间
     */
    private static final int MAX_DISPATCH_PACKET_DELAY_TIME = 500;

    /**
     * 最大分段发包个数
     */
    private static final int MAX_BATCH_COUNT = 10;

    /**
     * normal 消息缓存map，默认个数32
     */
    private final HashMap<Long, PacketData> mNormalPacketCache = new HashMap<Long, PacketData>(32);

    /**
     * 需要分段的allpacket消息缓存map，默认个数8
     */
    private final HashMap<Long, PacketData> mNeedDividePacketCache = new HashMap<>(8);

    /**
     * MSG_ADD_PACKET
     */
    private static final int MSG_ADD_PACKET = 1;
    /**
     * MSG_DISPATCH_PACKET
     */
    private static final int MSG_DISPATCH_PACKET = 2;

    /**
     * singleton
     */
    private static volatile KwaiLinkPacketDispatcher sInstance = null;

    /**
     * 回调列表
     */
    private final RemoteCallbackList<IPacketReceiveCallback> mCallBackList = new RemoteCallbackList<>();

    /**
     * Listeners for push-notifier text, kept apart from mCallBackList; notifyPushNotifierCallback
     * falls back to a broadcast when none of them accepts a message.
     */
    private final RemoteCallbackList<IPushNotifierCallback> mPushNotifierCallBackList = new RemoteCallbackList<>();

    /**
     * seq为0的消息使用的特殊序列号
     */
    private int mSpecialSeq = -1;

    /**
     * 消息下发延时间隔
     */
    private long mDispatchPacketDelayTime = 0;

    /**
     * Lazily creates the single dispatcher with double-checked locking; sInstance is volatile so a
     * thread that sees it non-null also sees a fully constructed object.
     */
    public static KwaiLinkPacketDispatcher getInstance() {
        if (sInstance == null) {
            synchronized (KwaiLinkPacketDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new KwaiLinkPacketDispatcher();
                }
            }
        }
        return sInstance;
    }

    private KwaiLinkPacketDispatcher() {
        super(TAG);
        KwaiLinkLog.v(TAG, "created, threadId=" + Thread.currentThread().getId());
    }

    /**
     * 设置消息下发延时间隔
     *
     * @param delayTime
     */
    public void setDispatchPacketDelayTime(long delayTime) {
        // Caps the delay at 500 ms, so 800 becomes 500; zero or a negative value is stored as
        // given and makes processMessage dispatch at once.
        if (delayTime > MAX_DISPATCH_PACKET_DELAY_TIME) {
            mDispatchPacketDelayTime = MAX_DISPATCH_PACKET_DELAY_TIME;
        } else {
            mDispatchPacketDelayTime = delayTime;
        }
    }

    /**
     * 注册回调
     *
     * @param callback
     */
    public void setCallback(IPacketReceiveCallback callback) {
        if (callback != null) {
            KwaiLinkLog.v(TAG, "register packet callback. callback=" + callback);
            synchronized (mCallBackList) {
                mCallBackList.register(callback);
            }
            /*
             * 在set的任意时刻，如果cache里有消息，立即dispatch一次，防止长时间不去delivery？
             */
            removeMessage(MSG_DISPATCH_PACKET);
            // Replacing any queued or delayed dispatch with an immediate one lets packets already
            // waiting out the batching delay reach the new callback without further wait.
            mHandler.sendEmptyMessage(MSG_DISPATCH_PACKET);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                KwaiLinkLog.v(TAG, "register packet callback. count=" + mCallBackList.getRegisteredCallbackCount());
            } else {
                //版本低于4.2无法获取count,直接注册
                KwaiLinkLog.v(TAG, "register packet callback. ");
            }
        } else {
            KwaiLinkLog.v(TAG, "register packet callback, but callback is null");
        }

    }

    public void setPushNotifierCallback(IPushNotifierCallback callback) {
        if (callback != null) {
            KwaiLinkLog.v(TAG, "register push notifier callback. callback=" + callback);
            synchronized (mPushNotifierCallBackList) {
                mPushNotifierCallBackList.register(callback);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                KwaiLinkLog.v(TAG, "register push notifier callback. count=" + mPushNotifierCallBackList.getRegisteredCallbackCount());
            } else {
                //版本低于4.2无法获取count,直接注册
                KwaiLinkLog.v(TAG, "register push notifier callback. ");
            }
        } else {
            KwaiLinkLog.v(TAG, "register push notifier packet callback, but callback is null");
        }
    }

    /**
     * 增加合并消息后的消息数据接口
     *
     * @param dispatchPacketData
     */
    public void dispatchPacket(PacketData dispatchPacketData) {
        if (dispatchPacketData != null) {

            // Push-notifier commands skip the caches and batching: the payload is decoded here on
            // the caller's thread and delivered later on the global serialized thread.
            if (KwaiLinkCmd.isPushNotifierCmd(dispatchPacketData.getCommand())) {
                try {
                    final String content = new String(dispatchPacketData.getData(), "UTF-8");
                    KwaiLinkGlobal.getGlobalSerializedThread().post(new AsyncSerializedTask() {
                        @Override
                        public void run() {
                            notifyPushNotifierCallback(content);
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run; if it did, the notifier would only be logged and dropped.
                    KwaiLinkLog.e(TAG, e);
                }
            } else {
                KwaiLinkLog.v(TAG, "dispatch packet data, seq=" + dispatchPacketData.getSeqNo());
                Message msg = obtainMessage();
                msg.what = MSG_ADD_PACKET;
                msg.obj = dispatchPacketData;
                sendMessage(msg);
            }
        } else {
            KwaiLinkLog.v(TAG, "dispatch packet data, but data is null");
        }
    }

    /**
     * Offers the text to every registered notifier callback and counts it sent if at least one
     * call returns normally. A callback throwing RemoteException is unregistered after
     * finishBroadcast, while other exceptions are only logged and leave it registered.
     */
    private void notifyPushNotifierCallback(String content) {
        if (content != null) {
            List<IPushNotifierCallback> deadList = null;

            boolean sendSuccess = false;

            // The lock keeps register calls and other broadcasts out while beginBroadcast is open,
            // since RemoteCallbackList allows only one broadcast at a time.
            synchronized (mPushNotifierCallBackList) {
                try {
                    int nbrcast = mPushNotifierCallBackList.beginBroadcast();

                    for (int i = 0; i < nbrcast; i++) {
                        IPushNotifierCallback callback = mPushNotifierCallBackList.getBroadcastItem(i);
                        try {
                            callback.onPushNotifier(content);
                            sendSuccess = true;
                            KwaiLinkLog.v(TAG, "delivery push notifier success， callback=" + callback);
                            continue;
                        } catch (RemoteException e) {
                            KwaiLinkLog.v(TAG, "dead push notifier callback.");
                            if (deadList == null) {
                                deadList = new ArrayList<>();
                            }
                            deadList.add(callback);
                        } catch (Exception e) {
                            KwaiLinkLog.w(TAG, e.toString());
                        }
                    }
                    mPushNotifierCallBackList.finishBroadcast();

                    if (deadList != null) {
                        for (IPushNotifierCallback dead : deadList) {
                            mPushNotifierCallBackList.unregister(dead);
                        }
                    }
                } catch (Exception e) {
                    // A failure of the loop itself is only logged; sendSuccess keeps whatever it
                    // reached, so the intent fallback below still runs when no callback succeeded.
                    KwaiLinkLog.w(TAG, e.toString());
                }
            }

            /**
             * 推送 push notifier 消息
             */
            if (!sendSuccess) {
                // The fallback intent is explicit: the class name targets
                // KwaiLinkNotifyClientBroadcastReceiver in this context's package, setPackage
                // limits it to the client app, and it carries the text plus the send time from
                // elapsedRealtime.
                KwaiLinkLog.v(TAG, "push notifier by broadcast.");
                Intent intent = new Intent("com.kwai.chat.kwailink.ACTION_PUSH_NOTIFIER");
                intent.setClassName(KwaiLinkGlobal.getContext().getPackageName(), KwaiLinkNotifyClientBroadcastReceiver.class.getName());
                intent.putExtra("extra_act_time", SystemClock.elapsedRealtime());//发送广播的真实时间
                intent.putExtra("extra_data", content);
                intent.setPackage(KwaiLinkGlobal.getClientAppInfo().getAppPackageName());
                KwaiLinkGlobal.getContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * MSG_ADD_PACKET caches one packet and reschedules delivery; MSG_DISPATCH_PACKET delivers
     * everything cached or, after logoff, discards it.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case MSG_ADD_PACKET:
                PacketData packetData = (PacketData) msg.obj;
                if (packetData != null) {
                    if (packetData.getSeqNo() == 0) {
                        // Packets with seq 0 get keys -1, -2, -3 and so on, so they do not
                        // overwrite each other in the seq-keyed caches; a packet whose seq matches
                        // one already cached replaces that entry.
                        packetData.setSeqNo(mSpecialSeq--);
                    }
                    // Each packet carries the average RTT known when it is cached, not when it is
                    // later delivered.
                    packetData.setAverageRTT(PacketRTT.getInstance().getAverageRTT());
                    KwaiLinkLog.v(TAG, "MSG_ADD_PACKET, seq=" + packetData.getSeqNo());

                    // Packets that FragmentPacketDivide reports as needing division wait in their
                    // own cache and go to divideData on dispatch instead of into the normal batch.
                    if (FragmentPacketDivide.needDivide(packetData)) {
                        mNeedDividePacketCache.put(packetData.getSeqNo(), packetData);
                    } else {
                        mNormalPacketCache.put(packetData.getSeqNo(), packetData);
                    }

                    // Each new packet cancels the pending dispatch and schedules a fresh one, so
                    // with a delay set, delivery happens that long after the latest packet.
                    removeMessage(MSG_DISPATCH_PACKET);

                    if (mDispatchPacketDelayTime > 0) {
                        int normalPacketCacheSize = mNormalPacketCache.size();
                        // Example with delay 200: nine packets 100 ms apart keep pushing dispatch
                        // back; the tenth brings the normal cache to 10, and dispatch runs at once
                        // with all ten in one batch. The divide cache size is not counted here.
                        if (normalPacketCacheSize >= MAX_BATCH_COUNT) {
                            mHandler.sendEmptyMessage(MSG_DISPATCH_PACKET);
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_DISPATCH_PACKET, mDispatchPacketDelayTime);
                        }
                    } else {
                        mHandler.sendEmptyMessage(MSG_DISPATCH_PACKET);
                    }
                }
                break;
            case MSG_DISPATCH_PACKET:
                KwaiLinkLog.v(TAG, "MSG_DISPATCH_PACKET, packetCache.size=" + mNormalPacketCache.size());
                SessionManager sessionManager = SessionManager.getInstance();
                // After logoff, cached packets are dropped rather than delivered to the client.
                if (sessionManager.isLogoff()) {
                    KwaiLinkLog.w(TAG, "MSG_DISPATCH_PACKET, but has logoff, clear packetCache.");
                    mNormalPacketCache.clear();
                    mNeedDividePacketCache.clear();
                } else {
                    // Normal packets go out first as one batch, then the divided ones are handed
                    // over.
                    handleNormalPacketCache();
                    //处理需要分段的消息
                    FragmentPacketDivide.divideData(mNeedDividePacketCache, this);
                }
                break;
            default:
                KwaiLinkLog.w(TAG, "handleMessage unknown msgid = " + msg.what);
                break;
        }
    }

    /**
     * Copies the cached packets into a list and sends it through callbacks, or through the
     * broadcast when no callback accepts it. It then removes exactly those seqs, so packets leave
     * the cache after either path and a batch is never retried.
     */
    private void handleNormalPacketCache() {
        if (!mNormalPacketCache.isEmpty()) {
            ArrayList<PacketData> batchPacketDataList = new ArrayList<PacketData>();
            batchPacketDataList.addAll(mNormalPacketCache.values());


            boolean sendSuccess = deliveryPacketByRemoteCallback(batchPacketDataList);

            /**
             * 没有RemoteCallback推送成功则走广播传递
             */
            if (!sendSuccess) {
                deliveryPacketByBroadcast(batchPacketDataList);
            }

            //下发后从缓存中移除
            for (PacketData normalPacketData : batchPacketDataList) {
                mNormalPacketCache.remove(normalPacketData.getSeqNo());
            }
        }
    }

    /**
     * Calls onReceive with the whole batch on each registered callback. Returns true if at least
     * one call returned normally, and false when none are registered or all failed.
     * RemoteException marks a callback dead for unregistering after finishBroadcast; other
     * exceptions leave it registered.
     */
    public boolean deliveryPacketByRemoteCallback(ArrayList<PacketData> batchPacketDataList) {
        KwaiLinkLog.v(TAG, "delivery by remoteCallback, dataSize=" + batchPacketDataList.size());

        // The lock is held across the remote calls, so a concurrent setCallback waits at register
        // until this delivery finishes.
        synchronized (mCallBackList) {
            // start to tx.
            int nbrcast = mCallBackList.beginBroadcast();
            KwaiLinkLog.v(TAG, "delivery data, the number of callbacks is " + nbrcast);
            List<IPacketReceiveCallback> deadList = null;

            boolean sendSuccess = false;
            for (int i = 0; i < nbrcast; i++) {
                IPacketReceiveCallback callback = mCallBackList.getBroadcastItem(i);
                try {
                    callback.onReceive(batchPacketDataList);
                    KwaiLinkLog.v(TAG, "delivery data success， callback=" + callback);
                    sendSuccess = true;
                } catch (RemoteException e) {
                    KwaiLinkLog.v(TAG, "dead callback.");
                    if (deadList == null) {
                        deadList = new ArrayList<>();
                    }
                    deadList.add(callback);
                } catch (Exception e) {
                    KwaiLinkLog.v(TAG, "delivery data happen exception");
                }
            }
            mCallBackList.finishBroadcast();
            /**
             * 回调失败有2种情况：
             * 1，回调进程被清理或自杀，进行反注册
             * 2，广播方式推送
             */
            if (deadList != null) {
                for (IPacketReceiveCallback dead : deadList) {
                    KwaiLinkLog.v(TAG, "unregister callback.");
                    mCallBackList.unregister(dead);
                }
            }
            return sendSuccess;
        }
    }

    /**
     * Uses the same explicit-intent form as the push-notifier fallback, but with the dispatch
     * action and the batch as a parcelable list extra; the caller gets no result back.
     */
    public void deliveryPacketByBroadcast(ArrayList<PacketData> batchPacketDataList) {
        KwaiLinkLog.v(TAG, "delivery by broadcast, dataSize=" + batchPacketDataList.size());

        Intent intent = new Intent("com.kwai.chat.kwailink.ACTION_DISPATCH_MSG");
        intent.setClassName(KwaiLinkGlobal.getContext().getPackageName(), KwaiLinkNotifyClientBroadcastReceiver.class.getName());
        intent.putParcelableArrayListExtra("extra_dispatch_msg_ary", batchPacketDataList);
        intent.putExtra("extra_act_time", SystemClock.elapsedRealtime());//发送广播的真实时间

        intent.setPackage(KwaiLinkGlobal.getClientAppInfo().getAppPackageName());
        KwaiLinkGlobal.getContext().sendBroadcast(intent);
    }
}
