/*
 * Handles message traffic for one sub-business id. It sends read acks and forward, pull-old and
 * session-sync requests through KwaiSignalManager, and it processes incoming session pushes. Each
 * instance owns a MessageProcessor handler thread. dispatchPacket tags packets with SIGNAL_* codes
 * and queues them there, and the thread hands every queued message back to PacketDispatcher. Read
 * progress is shared through MsgSeqCache and the KeyValueTypeBiz target store: a failed ack saves
 * its target so resendUnackedReadAcks can retry it, and a successful ack removes it. Session
 * pushes become conversation deltas posted on EventBus, while sequence reconciliation and message
 * saving run on the io scheduler.
 */
package com.kwai.imsdk.internal.message;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.proto.message.ForwardRequest;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.im.proto.message.ReadMessageRequest;
import com.kuaishou.im.proto.message.RemindInfo;
import com.kuaishou.im.proto.message.SessionPush;
import com.kwai.chat.components.clogic.async.CustomHandlerThread;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.KeyValueTypeBiz;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.data.ConversationDelta;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.TargetInfo;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.ConversationMapHolder;
import com.kwai.imsdk.internal.processor.PacketDispatcher;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.middleware.azeroth.async.AsyncRunner;

import io.reactivex.Observable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 关于消息的各种操作处理。
 */
public final class MessageManager {

    /**
     * Holds one MessageManager per subBiz string; create runs when no instance exists yet for that
     * key. syncAllSessions walks every instance held here.
     */
    private static final BizDispatcher<MessageManager> INSTANCES = new BizDispatcher<MessageManager>() {
        @Override
        public MessageManager create(String subBiz) {
            return new MessageManager(subBiz);
        }
    };
    private final String bizId;

    /**
     * Built in the constructor, so every manager has its own MessageProcessor handler thread from
     * the moment getInstance returns it.
     */
    public MessageProcessor processor = null;

    private long lastSeq = 0;

    private MessageManager(String subBiz) {
        this.bizId = subBiz;
        processor = new MessageProcessor();
    }

    public static MessageManager getInstance(String subBiz) {
        return INSTANCES.get(subBiz);
    }

    /**
     * Only writes a log line; the instances held in INSTANCES and their processors stay as they
     * are.
     */
    public static void reset(){
        MyLog.v("KwaiMessageManagerreset kwiMessageManager");
    }

    /**
     * 发送已读ack
     */
    private void sendReadAck(String target, int targetType, long readSeq) {
        // result stays null when readSeq is 0 or negative, so no request is sent and the code
        // falls into the failure branch below, which marks the target as unacked and stores it for
        // a later retry.
        PacketData result = null;
        if (readSeq > 0) {
            MyLog.v("sendReadAck readSeq=" + readSeq + ", target=" + target + ", targetType=" + targetType);
            PacketData packetData = new PacketData();
            ReadMessageRequest readMessageRequest = new ReadMessageRequest();
            // Type 0 sends a ReadTarget built from the client app id and the target parsed as a
            // long, so the target must be a decimal number string or parseLong throws. Types 4 and
            // 5 send the target string as is. Any other type sends neither field.
            switch (targetType) {
                case 0:
                    // 注意，单聊的时候field里填写到是单聊Targetid,内部会自动取转换
                    ReadTarget readTarget = new ReadTarget();
                    readTarget.appId = KwaiSignalManager.getInstance().getClientAppInfo().getAppId();
                    readTarget.uid = Long.parseLong(target);
                    readMessageRequest.readTarget = readTarget;
                    break;
                case 4:
                    readMessageRequest.target = target;
                    break;
                case 5:
                    readMessageRequest.target = target;
                    break;
            }

            readMessageRequest.targetType = targetType;
            packetData.setCommand("Message.Read");
            readMessageRequest.readSeq = readSeq;

            // Synchronous send on this manager's signal instance. The returned packet alone
            // decides which branch below runs.
            result = KwaiSignalManager.getInstance(bizId).sendSync("Message.Read",
                    MessageNano.toByteArray(readMessageRequest));
        }

        // An error code of 0 counts as success: the cache flag is set and the target leaves the
        // pending store. Otherwise the flag is cleared and the target is saved, which is the list
        // resendUnackedReadAcks reads.
        if (result != null && result.getErrorCode() == 0) {
            MsgSeqInfo info = MsgSeqCache.getInstance(bizId).getMsgSeqInfo(target, targetType);
            info.setSendReadAckSuccess(true);
            MsgSeqCache.getInstance(bizId).putMsgSeqInfo(info);
            KeyValueTypeBiz.getInstance(bizId).removeTarget(target, targetType);
        } else {
            MsgSeqInfo info = MsgSeqCache.getInstance(bizId).getMsgSeqInfo(target, targetType);
            info.setSendReadAckSuccess(false);
            MsgSeqCache.getInstance(bizId).putMsgSeqInfo(info);
            KeyValueTypeBiz.getInstance(bizId).saveTarget(target, targetType);
        }
    }

    /**
     * 发送已读ack
     */
    public void sendReadAckIfUnsent(String target, int targetType) {
        // Acks only when there are unread messages or the last ack failed. For example, maxSeq 10
        // and readSeq 7 move readSeq to 10, send an ack for 10, then mark local messages up to 10
        // as read. With maxSeq 10, readSeq 10 and a successful last ack, nothing happens. A null
        // cache entry also does nothing.
        MsgSeqInfo info;
        info = MsgSeqCache.getInstance(bizId).getMsgSeqInfo(target, targetType);
        if (info != null) {
            MyLog.v("KwaiMessageManagersendReadAck target:" + target +
                    " info maxSeq:" + info.getMaxSeq() + " info readSeq:" + info.getReadSeq() +
                    " isAggregateSession:false info.isSendReadAckSuccess:" + info.isSendReadAckSuccess());

            if (info.getMaxSeq() > info.getReadSeq() || !info.isSendReadAckSuccess()) {
                // The new read position is cached before the network call, so it stays recorded
                // even if the ack fails. sendReadAck then reads the same entry back to set its
                // success flag.
                info.setReadSeq(info.getMaxSeq());
                MsgSeqCache.getInstance(bizId).putMsgSeqInfo(info);
                sendReadAck(target, targetType, info.getReadSeq());

                // 发完ack要对消息进行本地标记已读
                MessageBiz.getInstance(bizId).markReadBefore(target, targetType, info.getReadSeq());
            }
        }
    }

    /**
     * Queues a session sync for every sub-business that has a manager.
     */
    public static void syncAllSessions() {
        for (MessageManager m : INSTANCES.all()) {
            m.sendSessionSyncMessage();
        }
    }

    /**
     * The Message is built directly instead of through the processor's queue, and it goes straight
     * to PacketDispatcher with the session-sync code. The packet carries bizId as its subBiz.
     */
    private void sendSessionSyncMessage() {
        Message message = new Message();
        message.what = SIGNAL_MESSAGE_SESSION_SYNC;
        PacketData packetData = new PacketData();
        packetData.setCommand("Message.Session");
        packetData.setSubBiz(bizId);
        message.obj = packetData;
        PacketDispatcher.dispatch(message);
    }

    /**
     * Static, so it uses the default signal manager instance rather than a bizId. A null or empty
     * array returns null and sends nothing. Each element's seqId is set to 0 in the caller's own
     * array before sending.
     */
    public static PacketData forwardMessages(int targetType, ForwardMessage[] messages) {
        PacketData response = null;

        ForwardRequest request = new ForwardRequest();
        if (messages != null && messages.length > 0) {
            int len = messages.length;
            for (int i = 0; i < len; i++) {
                messages[i].seqId = 0;
            }
            request.messages = messages;

            String command = null;
            // Type 0 maps to the plain command, 4 to the group command and 5 to the channel
            // command. Any other type leaves command null, and the method returns null without
            // sending.
            if (targetType == 0) {
                command = "Message.Forward";
            } else if (4 == targetType) {
                command = "Message.Group.Forward";
            } else if (5 == targetType) {
                command = "Message.Channel.Forward";
            }

            if (TextUtils.isEmpty(command)) {
                return response;
            }

            response = KwaiSignalManager.getInstance().sendSync(
                    command,
                    MessageNano.toByteArray(request));
        }
        return response;
    }

    /**
     * Retries only the stored targets whose cached flag says the ack failed, using their cached
     * readSeq. Both branches end with a session sync and return null.
     */
    public PacketData resendUnackedReadAcks() {
        List<TargetInfo> targetInfoList = KeyValueTypeBiz.getInstance(bizId).getTargets();
        List<MsgSeqInfo> list = MsgSeqCache.getInstance(bizId).getMsgSeqInfoList(targetInfoList);
        if (null != list && !list.isEmpty()) {
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                MsgSeqInfo seqInfo = list.get(i);
                if (!seqInfo.isSendReadAckSuccess()) {
                    // Each retry goes through sendReadAck again, which removes the target from the
                    // store on success or saves it again on failure. A readSeq of 0 therefore
                    // keeps the target pending.
                    sendReadAck(seqInfo.getTarget(), seqInfo.getTargetType(), seqInfo.getReadSeq());
                }
            }
            sendSessionSyncMessage();
            return null;
        } else {
            sendSessionSyncMessage();
            return null;
        }
    }

    /**
     * @param minSeq     需要拉取的第一条消息的位置
     * @param maxSeq     需要拉取的最后一条消息的位置
     */
    public void pullOldMessages(long minSeq, long maxSeq, int pageCount, String target, int targetType) {
        //获取某一个session的某一段消息
        PacketData packetData = new PacketData();
        // Types other than 0, 4 and 5 leave the command unset. The request is still built, and the
        // async send below uses whatever getCommand returns.
        switch (targetType) {
            case 0:
                packetData.setCommand("Message.PullOld");
                break;
            case 4:
                packetData.setCommand("Message.Group.PullOld");
                break;
            case 5:
                packetData.setCommand("Message.Channel.PullOld");
                break;
        }

        // An empty target is only logged; the request is still built with it.
        if (TextUtils.isEmpty(target)) {
            MyLog.e("target is empty");
        }
        PullOldRequest pullRequest = MessageUtils.buildPullRequest(minSeq, maxSeq, pageCount, target, targetType);

        packetData.setData(PullOldRequest.toByteArray(pullRequest));
        MyLog.v("sendPullOld maxSeq=" + maxSeq + ", minSeq=" + minSeq + ", count=" + pageCount +
                ", target=" + target +
                ", targetType=" + targetType);
        // A maxSeq of 0 or less is logged and nothing is sent. Otherwise the send is asynchronous,
        // and any response arrives as a pull-old packet through dispatchPacket.
        if (maxSeq <= 0) {
            MyLog.e("maxSeq value must > 0");
        } else {
            KwaiSignalManager.getInstance(bizId).sendAsync(packetData.getCommand(), packetData.getData(), true);
        }
    }

    /**
     * @param maxReadSeqOnServer 服务器端对端发过来的已读的位置
     * @param localMaxSeq        本地存储的某人最大消息的位置
     * @param pageCount          一次拉取的消息存量
     */
    public void autoPullOldMessages(long maxReadSeqOnServer, long localMaxSeq, final String target, final int targetType, int pageCount) {
        // Example: server position 100, local max 40, pageCount 0 give intervalCount 60 and
        // pullMaxSeq 100, so one pull of 20 ending at 100 is started with minSeq -1. With
        // pageCount 10 the values become 50 and 90. When intervalCount is 0 or less, nothing is
        // pulled. The cap of 20 also keeps the int cast in range.
        final long intervalCount = maxReadSeqOnServer - localMaxSeq - pageCount;
        final long pullMaxSeq = maxReadSeqOnServer - pageCount;
        if (intervalCount > 0) {  // 再没有阅读的消息里继续拉消息
            AsyncRunner.execute(new Runnable() {
                @Override
                public void run() {
                    MyLog.v("start auto pull old intervalCount=" + intervalCount);
                    pullOldMessages(-1, pullMaxSeq,
                            intervalCount > 20 ? 20 : (int) intervalCount, target, targetType);
                }
            });
        }
    }

    /**
     * These codes become Message.what on the processor queue, and PacketDispatcher receives them
     * with the packet in Message.obj.
     */
    private static final int SIGNAL_MESSAGE = 1;
    private static final int SIGNAL_GROUP_MESSAGE = 2;
    // 把SESSION消息插入消息队列头
    private static final int SIGNAL_MESSAGE_SESSION = 3;
    private static final int SIGNAL_MESSAGE_READ_ACK = 4;
    private static final int SIGNAL_GROUP_MESSAGE_PULL = 6;
    private static final int SIGNAL_MESSAGE_PULL = 7;
    private static final int SIGNAL_MESSAGE_SESSION_SYNC = 8;
    private static final int SIGNAL_CHANNEL_MESSAGE = 9;
    private static final int SIGNAL_CHANNEL_MESSAGE_PULL = 10;
    private static final int SIGNAL_CHANNEL_BASIC_CHANGED = 11;
    private static final int SIGNAL_MESSAGE_DATA_UPDATE = 12;
    private static final int SIGNAL_MESSAGE_PASS_THROUGH = 13;

    /**
     * Inner, non-static class, so its methods reach the owning manager's bizId, sendReadAck and
     * autoPullOldMessages. As a CustomHandlerThread it runs queued messages one at a time on its
     * own thread.
     */
    public final class MessageProcessor extends CustomHandlerThread {

        MessageProcessor() {
            super("MessageProcessor");
        }

        @Override
        public void processMessage(Message msg) {
            // Every message queued through dispatchPacket ends up back at PacketDispatcher, now on
            // this thread.
            PacketDispatcher.dispatch(msg);
        }

        private void sendPacketMessage(PacketData packet, int what) {
            // The message is obtained from this handler, so sendMessage queues it on this
            // processor's thread.
            Message message = this.obtainMessage();
            message.what = what;
            message.obj = packet;
            this.sendMessage(message);
        }

        /**
         * 处理session消息.
         * 需要做以下这些处理：
         * 1、将帐号对应的会话列表更新到本地库;
         * 2、获取到会话列表相应的最后一条会话的最大seq，和自己已经读过的那一条消息的seq（从本地读到的），做一些处理：
         * 2.1 如果相应于会话列表上的最大seq大于本地最大的seq，那表示接收的session会话列表还没来得及处理，还没存到客户端库，需要拉取消息；
         * 2.2 如果最大seq等于本地最大seq，但是已读的seq不相同，那表示本地操作了已读状态，但是还没来得及发到服务器
         * 但是我们不需要做什么工作，本地的阅读状态会在稍后同步给服务器。服务器端这时候没有修改，需要保持本地状态即可；
         * 2.3 如果最大和本地的最大一样，已读状态也一样，那什么都不做
         *
         * @param latestMessages 最后一条消息
         */
        public void processSessionMsgs(List<SessionPush> latestMessages, int accountType) {
            // A null or empty list does nothing, so no event is posted and no category refresh
            // runs. Only type 4 pushes, and type 0 pushes with a readTarget, produce deltas. Any
            // other type, including 5, is skipped here.
            if (latestMessages != null && !latestMessages.isEmpty()) {
                HashMap<Pair<Integer, String>, ConversationDelta> deltaMap = new HashMap<>();
                final ArrayList<KwaiMsg> msgList = new ArrayList<>();
                for (int i = 0; i < latestMessages.size(); i++) {
                    SessionPush msg = latestMessages.get(i);
                    if (null == msg) {
                        continue;
                    }
                    // target and targetType stay null and -1 for pushes of unhandled types, and
                    // the check below skips them.
                    String target = null;
                    int targetType = -1;
                    if (msg.type == 4) {
                        target = msg.target;
                        targetType = 4;
                    } else if (msg.type == 0 && msg.readTarget != null) {
                        target = String.valueOf(msg.readTarget.uid);
                        targetType = 0;
                    }
                    if (targetType >= 0) {
                        ConversationDelta conversationDelta = new ConversationDelta();
                        conversationDelta.unreadCount = msg.unreadCount;
                        conversationDelta.draft = msg.draft;
                        conversationDelta.updatedTime = msg.updatedTime;
                        conversationDelta.priority = msg.priority;
                        conversationDelta.accountType = msg.accountType;
                        conversationDelta.sortTime = msg.sortTime;
                        // The delta stores mute as an int flag: 1 when muted, 0 when not.
                        conversationDelta.mute = msg.mute ? 1 : 0;
                        // An empty list replaces missing reminders, so the delta always carries a
                        // non-null reminder list.
                        if (null != msg.reminders && msg.reminders.length > 0) {
                            List<KwaiRemindBody> reminders = new ArrayList<>();
                            for (RemindInfo info : msg.reminders) {
                                KwaiRemindBody body = new KwaiRemindBody();
                                body.type = info.type;
                                body.msgId = info.msgId;
                                body.targetId = String.valueOf(info.targetId);
                                body.startIndex = info.startIndex;
                                body.length = info.length;
                                body.conversationId = target;
                                body.conversationType = targetType;
                                reminders.add(body);
                            }
                            conversationDelta.setReminders(reminders);
                        } else {
                            conversationDelta.setReminders(Collections.<KwaiRemindBody>emptyList());
                        }
                        MyLog.v("start processSessionMsg unreadCount=" + msg.unreadCount + " target:" + target);

                        if (msg.messages != null && msg.messages.length > 0) {
                            MyLog.v("start processSessionMsg target=" + msg.readTarget
                                    + " latesetMessage:" + msg.messages.length);
                            for (int j = 0; j < msg.messages.length; j++) {
                                // Conversion may return null. Such a message is left out of
                                // msgList, but the last-index check still runs, so lastMsg is null
                                // when the newest entry fails to convert.
                                KwaiMsg message = MessageUtils.convertToKwaiMsg(bizId, msg.messages[j], target, targetType);
                                if (message != null) {
                                    message.setTarget(target);
                                    message.setAccountType(msg.accountType);
                                    message.setCategoryId(accountType);
                                    // Read status comes from the server's readSeq in the push, not
                                    // from the local cache.
                                    MessageUtils.updateReadStatus(msg.readSeq, message);
                                    msgList.add(message);
                                }
                                if (j == msg.messages.length - 1) {
                                    // 最新的一天消息
                                    conversationDelta.lastMsg = message;
                                }
                            }
                        }

                        // A later push with the same type and target replaces the earlier delta in
                        // this map, but msgList keeps the messages from both.
                        deltaMap.put(Pair.create(targetType, target), conversationDelta);
                    }
                }

                // 处理已读时序信息
                Schedulers.ioThread.scheduleDirect(() -> processReadSeq(latestMessages));
                // 本地库里存这个消息
                Schedulers.ioThread.scheduleDirect(() -> saveMessages(msgList));

                // Posted right after scheduling the io work, without waiting for it. Subscribers
                // can therefore receive the delta before the messages are saved or the sequences
                // reconciled.
                BaseHolder holder = new ConversationMapHolder(deltaMap, accountType);
                holder.name = bizId;
                EventBus.getDefault().post(holder);
                // Only the account type passed to this call is refreshed, whatever accountType the
                // individual pushes carry.
                Set<Integer> set = new HashSet<>(2);
                set.add(accountType);
                KwaiConversationManager.forAccount(bizId).refreshCategories(set);
            }
        }

        /**
         * Runs on the io scheduler. The false argument is passed through to MessageBiz unchanged.
         */
        private void saveMessages(ArrayList<KwaiMsg> msgList) {
            MessageBiz.getInstance(bizId).saveMessages(msgList, false);
        }

        /**
         * The key uses the raw push type and getTarget, so unhandled types map to an empty target.
         */
        private Pair<Integer, String> toPair(SessionPush push) {
            return new Pair<>(push.type, getTarget(push));
        }

        /**
         * Called through AsyncRunner so the synchronous ack in sendReadAck stays off the processor
         * and io threads.
         */
        private void updateReadSeq(String target, int targetType, long localReadSeq) {
            sendReadAck(target, targetType, localReadSeq);
        }

        /**
         * 处理时序消息，主要处理需要拉消息和已读同步信息
         */
        private void processReadSeq(List<SessionPush> latestMessages) {
            // Compares each push's server readSeq and maxSeq with the cached local pair. It starts
            // pulls for missing messages, sends acks when local reading is ahead, and writes
            // changed entries back in one batch.
            List<MsgSeqInfo> updateList = new ArrayList<>(latestMessages.size());
            int pullCount = 0;
            List<Pair<Integer, String>> pairs = null;
            // If toPair throws, for example on a null entry, the exception is logged and pairs
            // stays null for the cache lookup below.
            try {
                pairs = Observable.fromIterable(latestMessages)
                        .map(this::toPair)
                        .toList().blockingGet();
            } catch (Exception e) {
                MyLog.e("MessageProcessor", e);
            }
            // The map is keyed by KeyValueTypeBiz.buildKey strings, which is why the lookup below
            // rebuilds the key from a TargetInfo.
            Map<String, MsgSeqInfo> map = MsgSeqCache.getInstance(bizId).getMsgSeqInfoMap(pairs);
            for (int i = 0; i < latestMessages.size(); i++) {
                SessionPush msg = latestMessages.get(i);
                if (msg == null) {
                    continue;
                }
                String target = getTarget(msg);
                int targetType = msg.type;
                // targetType here is the raw push type. Types that processSessionMsgs skips get an
                // empty target from getTarget and are skipped here too.
                if (targetType < 0 || TextUtils.isEmpty(target)) {
                    continue;
                }
                long serverReadSeq = msg.readSeq;
                long serverMaxSeq = msg.maxSeq;
                MyLog.v("start processSessionMsg serverReadSeq=" + serverReadSeq + ", serverMaxSeq=" + serverMaxSeq);
                MsgSeqCache seqCache = MsgSeqCache.getInstance(bizId);
                // A target with no cached entry gets a new MsgSeqInfo, which is compared with the
                // server values like any other.
                MsgSeqInfo info = map.get(KeyValueTypeBiz.buildKey(new TargetInfo(seqCache.subBiz, target, targetType)));
                if (info == null) {
                    info = new MsgSeqInfo(target, targetType);
                }
                MyLog.v("start processSessionMsg localReadSeq=" + info.getReadSeq() + ", localMaxSeq=" + info.getMaxSeq());

                // Nothing to do when local max is at least the server max and both read positions
                // match. For example, local 12/10 against server 12/10 is skipped.
                if ((info.getMaxSeq() >= serverMaxSeq) && (info.getReadSeq() == serverReadSeq)) {
                    //服务器端时序和本地保持一致
                    continue;
                }

                boolean needToSave = false;
                // 服务器有新消息保存状态需要拉取离线消息
                if (info.getMaxSeq() < serverMaxSeq) {
                    // 最多同时拉取20次
                    if (pullCount < 20) {
                        // A pageCount of 0 pulls up to 20 messages ending at the server max, for
                        // example 30 to 50 when local max is 30 and server max is 50. Past 20
                        // pulls in one call, no pull is started, but maxSeq is still advanced
                        // below.
                        autoPullOldMessages(serverMaxSeq, info.getMaxSeq(), target, targetType, 0);
                        pullCount++;
                    }
                    // maxSeq moves to the server value whether or not a pull was started, so this
                    // gap is not detected again on the next push.
                    info.setMaxSeq(serverMaxSeq);
                    needToSave = true;
                }

                // 本地存有比较新的已读状态，需要把增量的已读状态同步到服务器
                if (info.getReadSeq() > serverReadSeq) {
                    // Copied into a local so the lambda captures a fixed value. For example, local
                    // 15 against server 12 sends an ack for 15 and keeps 15. The entry is saved
                    // only if maxSeq changed above.
                    long readSeq = info.getReadSeq();
                    AsyncRunner.execute(() -> updateReadSeq(target, targetType, readSeq));
                    // 以本地时序为准
                } else {
                    // The server value is adopted when it is equal or ahead, for example local 8
                    // against server 12 sets 12.
                    info.setReadSeq(serverReadSeq);
                    needToSave = true;
                }

                if (needToSave) {
                    updateList.add(info);
                }
            }
            // Written once for all targets after the loop; the list can be empty when everything
            // matched.
            MsgSeqCache.getInstance(bizId).putMsgSeqInfoList(updateList);
        }

        /**
         * Returns false for a null packet or an empty command, and true only for the twelve
         * commands listed, which are the ones dispatchPacket routes.
         */
        public static boolean isSupportedCommand(PacketData packetData) {
            boolean result = false;
            if (packetData == null || TextUtils.isEmpty(packetData.getCommand())) {
                return result;
            }

            switch (packetData.getCommand()) {
                case "Push.Message":
                case "Push.Group.Message":
                case "Push.Channel.Message":
                case "Push.Channel.BasicInfo.Changed":

                case "Message.Session":
                case "Message.Read":

                case "Message.Group.PullOld":
                case "Message.Channel.PullOld":
                case "Message.PullOld":

                case "Push.SyncSession":
                case "Push.DataUpdate":
                case "Push.Message.PassThrough":
                    result = true;
                    break;
            }
            return result;
        }

        /**
         * 将原始数据根据规则进行分发
         */
        public static void dispatchPacket(MessageProcessor messageProcessor, PacketData packetData) {
            // Expects a non-null packet with a non-null command, which isSupportedCommand checks.
            // Each command is mapped to its signal code and queued on the given processor.
            MyLog.v("processPacketData data.getCommand=" + packetData.getCommand());
            switch (packetData.getCommand()) {
                case "Push.Message":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE);
                    break;
                case "Push.Group.Message":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_GROUP_MESSAGE);
                    break;
                case "Push.Channel.Message":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_CHANNEL_MESSAGE);
                    break;
                case "Push.Channel.BasicInfo.Changed":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_CHANNEL_BASIC_CHANGED);
                    break;
                // Session packets go to the front of the queue, so they run before pushes and
                // pulls that are already waiting.
                case "Message.Session":
                    Message message = messageProcessor.obtainMessage();
                    message.what = SIGNAL_MESSAGE_SESSION;
                    message.obj = packetData;
                    messageProcessor.sendMessageAtFrontOfQueue(message);
                    break;
                case "Message.PullOld":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE_PULL);
                    break;
                case "Message.Group.PullOld":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_GROUP_MESSAGE_PULL);
                    break;
                case "Message.Channel.PullOld":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_CHANNEL_MESSAGE_PULL);
                    break;
                case "Message.Read":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE_READ_ACK);
                    break;
                case "Push.SyncSession":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE_SESSION_SYNC);
                    break;
                case "Push.DataUpdate":
                    // 消息有单独的数据更新
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE_DATA_UPDATE);
                    break;
                case "Push.Message.PassThrough":
                    messageProcessor.sendPacketMessage(packetData, SIGNAL_MESSAGE_PASS_THROUGH);
                default:

                    break;
            }
        }

        /**
         * Mirrors the target selection in processSessionMsgs: type 4 uses the target string, and
         * type 0 uses the readTarget uid as a string. Every other type, or a type 0 push without
         * readTarget, returns an empty string, and processReadSeq skips those.
         */
        private static String getTarget(SessionPush msg) {
            if (msg.type == 4) {
                return msg.target;
            } else if (msg.type == 0 && msg.readTarget != null) {
                return String.valueOf(msg.readTarget.uid);
            }
            return "";
        }
    }
}
