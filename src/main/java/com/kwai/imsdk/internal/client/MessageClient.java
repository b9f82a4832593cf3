/*
 * Per-user client for message operations: it reads and saves messages through the local message
 * and conversation stores, and sends synchronous signal requests for send, resend, delete,
 * pull-old and receipt counts, picking the command from the target type (0, 4 or 5). Sending marks
 * the client seq in a shared sync-state cache, posts the request, then on success advances the
 * cached max and read seqs, pulls any skipped seq range and writes the server's seq and time back
 * to the stored message. On failure the message gets outbound status 2. fillGaps joins a local
 * page with a pull-old request when the page holds too few non-system messages.
 */
package com.kwai.imsdk.internal.client;

import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.message.DeleteRequest;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.im.proto.message.Metadata;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.im.proto.message.ReceiptCountRequest;
import com.kuaishou.im.proto.message.ReceiptCountResponse;
import com.kuaishou.im.proto.message.SendResponse;
import com.kuaishou.im.proto.message.Timestamp;
import com.kwai.chat.components.clogic.data.GlobalData;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.components.utils.NetworkUtils;
import com.kwai.chat.kwailink.client.LinkClientUtils;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.MessageTarget;
import com.kwai.imsdk.internal.MsgSendEvent;
import com.kwai.imsdk.internal.UploadFileMsg;
import com.kwai.imsdk.internal.biz.ConversationDaoProvider;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.data.MessageBatch;
import com.kwai.imsdk.internal.data.MessageResult;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.message.MessageUtils;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.Property;

public final class MessageClient {

    /**
     * Gives one client per uid; getInstance asks the dispatcher, which builds clients through
     * create when it needs one.
     */
    private static final BizDispatcher<MessageClient> instances = new BizDispatcher<MessageClient>() {
        @Override
        public MessageClient create(String uid) {
            return new MessageClient(uid);
        }
    };
    private Map<String, Long> lastSeqByTarget = new HashMap<>();
    public final String userId;

    public static MessageClient getInstance(String uid) {
        return instances.get(uid);
    }

    private MessageClient(String uid) {
        userId = uid;
    }

    /**
     * When the signal manager reports no login, returns a new empty list without touching the
     * store; otherwise the conversation store returns up to limit priority conversations.
     */
    public List<MessageInfo> getPriorityConversations(int limit) {
        if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
            MyLog.w("MessageClient getGePriorityConversations cancel id <=0");
            return new ArrayList<>();
        }
        return ConversationDaoProvider.getInstance(userId).getPriorityConversations(limit);
    }

    /**
     * 更新某条消息内容
     */
    public boolean saveMsg(KwaiMsg kwaiMsg) {
        return MessageBiz.getInstance(userId).updateMessage(kwaiMsg, true);
    }

    /**
     * Finds the message by client seq and returns false when none is stored. A message that
     * canDeleteLocally accepts becomes a placeholder without any request. Otherwise the server seq
     * is deleted remotely, and the placeholder is written only on error code 0. A non-zero code
     * throws with the server's code and message, and a null response throws NO_NETWORK.
     */
    public boolean deleteMessage(final String target, final int targetType, final long clientSeq, boolean notify) throws MessageSDKException {
        KwaiMsg kwaiMsg = MessageBiz.getInstance(userId).getMessageByClientSeq(target, targetType, clientSeq);
        if (kwaiMsg == null) {
            return false;
        }

        boolean local = canDeleteLocally(kwaiMsg);
        if (local) {
            Log.d("MessageClient", "local delete: clientSeq=" + kwaiMsg.getClientSeq() + " seq=" + kwaiMsg.getSeq());
            return MessageBiz.getInstance(userId).replaceWithPlaceHolder(target, kwaiMsg.getTargetType(), clientSeq, kwaiMsg.getSeq(), notify);
        }

        Log.d("MessageClient", "real delete: clientSeq=" + kwaiMsg.getClientSeq() + " seq=" + kwaiMsg.getSeq());
        // For a target type other than 0, 4 or 5, sendDelete returns an error packet with code
        // 1004, so that case throws with 1004 rather than NO_NETWORK.
        PacketData response = sendDelete(target, targetType, Collections.singletonList(kwaiMsg.getSeq()));

        if (response != null && response.getErrorCode() == 0) {
            return MessageBiz.getInstance(userId).replaceWithPlaceHolder(target, kwaiMsg.getTargetType(), clientSeq, kwaiMsg.getSeq(), notify);
        } else if (response != null) {
            throw new MessageSDKException(response.getErrorCode(), response.getErrorMsg());
        } else {
            throw new MessageSDKException(MessageSDKErrorCode.ERROR.NO_NETWORK.code, MessageSDKErrorCode.ERROR.NO_NETWORK.msg);
        }
    }

    /**
     * Messages in state 0 or 2, or of a message type matched by {@link CodeUtils#isCode101(int)},
     * are only replaced locally without asking the server.
     */
    private static boolean canDeleteLocally(KwaiMsg fullMessage) {
        // The two checks are independent, so a message in state 1 is still local when isCode101
        // accepts its type.
        boolean local = false;
        if (fullMessage.getMessageState() == 2
                || fullMessage.getMessageState() == 0
        ) {
            local = true;
        }
        if (CodeUtils.isCode101(fullMessage.getMsgType())) {
            local = true;
        }
        return local;
    }

    public List<KwaiMsg> getLocalMessages(final String target, final int targetType, final long fromSeq, final int limit) {
        // msgType -1 means no type filter, so this always reaches loadMessagesAround over the seq
        // index in reverse order.
        return queryLocalMessages(target, targetType, -1, fromSeq, limit, MessageBiz.seqIdProperties, true);
    }

    /**
     * fromSeq <= 0 means no anchor. With msgType -1 it loads around seq 0, otherwise it loads by
     * type without a seq. A positive fromSeq anchors loadMessagesAround, or loadMessagesBySeq when
     * a type is given.
     */
    public List<KwaiMsg> queryLocalMessages(String target, int targetType, int msgType, long fromSeq, int limit, Property indexProperty[], boolean reverse) {
        if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
            MyLog.e("MessageClient", " getLocalKwaiMsgOrderBySeq cancel uid <=0", new IllegalStateException());
            return new ArrayList<>();
        }
        if (fromSeq <= 0) {
            if (msgType == -1) {
                return MessageBiz.getInstance(userId).loadMessagesAround(target, targetType, 0, limit, reverse, indexProperty);
            } else {
                return MessageBiz.getInstance(userId).loadMessages(target, targetType, msgType, limit, indexProperty, reverse);
            }
        } else {
            if (msgType == -1) {
                return MessageBiz.getInstance(userId).loadMessagesAround(target, targetType, fromSeq, limit, reverse, indexProperty);
            } else {
                return MessageBiz.getInstance(userId).loadMessagesBySeq(target, targetType, fromSeq, msgType, limit, indexProperty, reverse);
            }
        }
    }

    /**
     * Count 1 with an empty list means nothing to pull (maxSeq <= 0). Count -1 means offline, or a
     * response without data. A limit of 0 or less asks for 10. A response with data is parsed with
     * the flag false, where the send path passes true.
     */
    public MessageBatch pullOldMessages(final long fromSeq, final long maxSeq, int limit, String target, int targetType) {
        if (maxSeq <= 0) {
            return new MessageBatch(1, Collections.emptyList());
        }
        if (!NetworkUtils.hasNetwork(KwaiSignalManager.getInstance().getApplication())) {
            return new MessageBatch(-1, Collections.emptyList());
        }
        PacketData packetData = sendPullOld(fromSeq, maxSeq, limit > 0 ? limit : 10, target, targetType);
        if (packetData != null && packetData.getData() != null) {
            return MessageUtils.processPullOldResponse(packetData, target, targetType, false);
        }
        return new MessageBatch(-1, Collections.emptyList());
    }

    /**
     * Reads up to 10 local messages at cursor. Returns null when there are none, when the page has
     * a seq jump, or when its highest seq is below cursor, unless cursor is Long.MAX_VALUE.
     * Otherwise it may top the page up from the server.
     */
    public MessageBatch fillGaps(MessageTarget target, long cursor) {
        List<KwaiMsg> messages = MessageClient.getInstance(userId).getLocalMessages(target.getTargetId(), target.getTargetType(), cursor, 10);
        if (CollectionUtils.isEmpty(messages)) {
            return null;
        }
        // messages is continuous above cursor?
        boolean topContinuous = true;
        long localMinSeq = messages.get(0).getSeq();
        long localMaxSeq = messages.get(messages.size() - 1).getSeq();
        long lastContinuous = -1;

        // A message continues the run when its seq differs from the previous one by at most 1 in
        // either direction, equal seqs included. For seqs 10, 9, 8, 6 the loop stops at 6 and the
        // method returns null.
        for (KwaiMsg msg : messages) {
            localMinSeq = Math.min(localMinSeq, msg.getSeq());
            localMaxSeq = Math.max(localMaxSeq, msg.getSeq());
            if (lastContinuous == -1 || Math.abs(msg.getSeq() - lastContinuous) <= 1) {
                lastContinuous = msg.getSeq();
                continue;
            } else {
                topContinuous = false;
                break;
            }
        }

        // Example: cursor 50 with local seqs up to 40 returns null, because the page does not
        // reach the cursor.
        if (!topContinuous || (localMaxSeq < cursor && cursor != Long.MAX_VALUE)) {
            return null;
        }

        // pull old messages for gaps
        int needBefore = 10 - countFiltered(messages);

        // needBefore above is 10 minus the messages outside type range 100 to 199; 7 regular and 3
        // system messages give 3. allValidSeq stays true only when no message has an effective seq
        // of 0 or -1.
        boolean allValidSeq = false;
        if (!CollectionUtils.isEmpty(messages)) {
            allValidSeq = true;
            for (KwaiMsg message : messages) {
                if (message != null && (getEffectiveSeq(message) == 0 || getEffectiveSeq(message) == -1)) {
                    allValidSeq = false;
                    break;
                }
            }
        }

        // The pull has start -1, and its max seq is the effective seq of the page's last element.
        // For a type-100 placeholder that is the placeholder's min seq.
        if (allValidSeq && needBefore > 0) {
            long pullStart = -1;
            long pullEnd = getEffectiveSeq(messages.get(messages.size() - 1));

            MessageBatch result = MessageClient.getInstance(userId).pullOldMessages(pullStart, pullEnd, needBefore, target.getTargetId(), target.getTargetType());

            // A non-negative count merges the pulled messages into the page, and the merged list
            // replaces the contents of result.messages. If the pull returned no messages, the pull
            // result is returned as it is. A negative count returns the local page with that
            // count.
            if (result.count >= 0) {
                List<KwaiMsg> newMessages = result.messages;
                if (!CollectionUtils.isEmpty(newMessages)) {
                    messages.addAll(0, newMessages);
                    // compareBySeq orders by descending seq, so the highest seq comes first.
                    Collections.sort(messages, MessageClient::compareBySeq);
                    // The LinkedHashMap keeps the sorted order, and the first message for each seq
                    // wins: seqs 12, 11, 11, 10 become 12, 11, 10.
                    Map<Long, KwaiMsg> finalMessages = new LinkedHashMap<>();
                    for (int i = 0; i < messages.size(); i++) {
                        if (finalMessages.containsKey(messages.get(i).getSeq())) {
                            continue;
                        }
                        finalMessages.put(messages.get(i).getSeq(), messages.get(i));
                    }
                    result.messages.clear();
                    result.messages.addAll(finalMessages.values());
                }
                return result;
            }
            return new MessageBatch(result.count, messages);
        }
        // Count 0 when every seq is valid and the page already held 10 or more non-system
        // messages. Count 1 when some message has seq 0 or -1, and then nothing is pulled.
        return new MessageBatch(allValidSeq ? 0 : 1, messages);
    }

    /**
     * Subtracts the first seq from the second and casts the difference to int, giving descending
     * order.
     */
    private static int compareBySeq(KwaiMsg kwaiMsg1, KwaiMsg kwaiMsg2) {
        return (int) (kwaiMsg2.getSeq() - kwaiMsg1.getSeq());
    }

    /**
     * Counts messages outside type range 100 to 199 with a blocking RxJava count. An empty or null
     * list gives 0. If the count throws, it falls back to the list size.
     */
    private static int countFiltered(List<KwaiMsg> messages) {
        int filteredCount = 0;
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }
        try {
            filteredCount = Observable.fromIterable(messages)
                    .filter(message -> isNotSystemMsg(message))
                    .count()
                    .blockingGet().intValue();
        } catch (Exception e) {
            MyLog.e("MessageClient", e.getMessage());
            filteredCount = messages.size(); //roughly
        }
        return filteredCount;
    }

    private static boolean isNotSystemMsg(KwaiMsg message) {
        return !CodeUtils.isCodeInRange100To199(message.getMsgType());
    }

    /**
     * A type-100 message with a placeholder counts as its placeholder's min seq, so the low end of
     * the covered range is used. Any other message uses its own seq.
     */
    private static long getEffectiveSeq(KwaiMsg message) {
        if (message.getMsgType() == 100 && message.getPlaceHolder() != null) {
            return message.getPlaceHolder().getMinSeq();
        }
        return message.getSeq();
    }

    /**
     * Null seqIds, or a target type other than 0, 4 or 5, sends nothing and returns an empty list.
     * The seq list is copied into a primitive array for the proto request.
     */
    public List<Metadata> getReceiptCounts(String target, int targetType, List<Long> seqIds) {
        PacketData responseData = null;
        Timestamp targetMsg = new Timestamp();
        targetMsg.targetId = target;
        targetMsg.targetType = targetType;
        if (seqIds != null) {
            ReceiptCountRequest request = new ReceiptCountRequest();
            request.target = targetMsg;
            long[] targetSeqs = new long[seqIds.size()];
            for (int i = 0; i < targetSeqs.length; i++) {
                targetSeqs[i] = seqIds.get(i);
            }
            request.seqs = targetSeqs;
            switch (targetMsg.targetType) {
                case 0:
                    responseData = KwaiSignalManager.getInstance(userId).sendSync("Message.ReceiptCount", MessageNano.toByteArray(request));
                    break;
                case 4:
                    responseData = KwaiSignalManager.getInstance(userId).sendSync("Message.Group.ReceiptCount", MessageNano.toByteArray(request));
                    break;
                case 5:
                    responseData = KwaiSignalManager.getInstance(userId).sendSync("Message.Channel.ReceiptCount", MessageNano.toByteArray(request));
                    break;
                default:
                    break;
            }
        }

        if (responseData != null) {
            try {
                // The NullPointerException catch covers a response with null data; like a parse
                // error, it is logged and ends in the empty list.
                ReceiptCountResponse response = MessageNano.mergeFrom(new ReceiptCountResponse(), responseData.getData());
                for (Metadata metadata : response.items) {
                    MyLog.d("MessageSDKClient" + metadata.toString());
                }
                // Arrays.asList gives a fixed-size list over the response array.
                return Arrays.asList(response.items);
            } catch (NullPointerException | InvalidProtocolBufferNanoException e) {
                MyLog.e(e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * 阻塞发送消息
     */
    public MessageResult sendImMessageSync(KwaiMsg kwaiMsg, int targetType, ObservableEmitter<MsgSendEvent> emitter) {
        // Returns NOT_LOGIN without marking or touching the message. After the mark below, every
        // path unmarks the client seq before returning.
        if (!KwaiSignalManager.getInstance().getClientUserInfo().isLogin()) {
            MyLog.w("MessageClient sendImMessageSync cancel id <=0");
            return new MessageResult(MessageSDKErrorCode.ERROR.NOT_LOGIN, null);
        }
        // 标记消息 开始在发送中
        SyncStateCache.getInstance().mark(kwaiMsg.getClientSeq());

        // An upload message without origin URLs, or a send while offline, fails before any
        // request. The message is unmarked, set to outbound status 2, persisted with notify, and
        // an error result is returned.
        if (kwaiMsg instanceof UploadFileMsg && ((UploadFileMsg) kwaiMsg).getOriginUrl().size() == 0) {
            SyncStateCache.getInstance().unmark(kwaiMsg.getClientSeq());
            kwaiMsg.setOutboundStatus(2);
            MessageBiz.getInstance(userId).updateMessage(kwaiMsg, true);
            return new MessageResult(MessageSDKErrorCode.ERROR.MSG_BODY_WRONGFUL, "file uri invalid".getBytes());
        } else if (!NetworkUtils.hasNetwork(GlobalData.app())) {
            SyncStateCache.getInstance().unmark(kwaiMsg.getClientSeq());
            kwaiMsg.setOutboundStatus(2);
            MessageBiz.getInstance(userId).updateMessage(kwaiMsg, true);
            return new MessageResult(MessageSDKErrorCode.ERROR.NO_NETWORK, null);
        }

        // Event 1 goes to the emitter only after the pre-checks passed, right before the blocking
        // request.
        emitter.onNext(new MsgSendEvent(1));

        // Null here means the message lacked a target or had client seq <= 0, or the synchronous
        // send gave no packet.
        PacketData resultData = sendKwaiMessageWithResponse(kwaiMsg, targetType);

        MessageResult.Metrics sendResult = null;
        boolean success = false;
        // Success needs a packet, non-null data and a success code; anything else takes the
        // failure branch below.
        if (resultData != null && resultData.getData() != null && LinkClientUtils.isSuccessCode(resultData.getErrorCode())) {
            try {
                byte[] data = resultData.getData();
                SendResponse response = MessageNano.mergeFrom(new SendResponse(), data);
                if (response != null) {
                    // When the cache has no entry for the target, a new seq info is used; it is
                    // stored only if a field changes.
                    MsgSeqInfo msgSeqInfo = MsgSeqCache.getInstance(userId).getMsgSeqInfo(kwaiMsg.getTarget(), targetType);
                    if (msgSeqInfo == null) {
                        msgSeqInfo = new MsgSeqInfo(kwaiMsg.getTarget(), targetType);
                    }
                    // The read ack check uses the cached seqs from before they are updated with
                    // the sent message's seq.
                    if (msgSeqInfo.getMaxSeq() > msgSeqInfo.getReadSeq()) {
                        MessageManager.getInstance(userId).sendReadAckIfUnsent(msgSeqInfo.getTarget(), msgSeqInfo.getTargetType());
                    }
                    boolean isChanged = false;
                    // Example: cached max 10 and response seq 15 pull seqs 10 to 14 with limit 20,
                    // then set max to 15. With cached max 0, or seq 11 right after 10, there is no
                    // pull.
                    if (response.seq > msgSeqInfo.getMaxSeq()) {
                        if (msgSeqInfo.getMaxSeq() > 0 &&
                                response.seq - msgSeqInfo.getMaxSeq() - 1 > 0) {
                            PacketData pullResultDatas = sendPullOld(msgSeqInfo.getMaxSeq(), response.seq - 1, 20, kwaiMsg.getTarget(), targetType);
                            if (pullResultDatas != null && pullResultDatas.getData() != null) {
                                MessageUtils.processPullOldResponse(pullResultDatas, kwaiMsg.getTarget(), targetType, true);
                            }
                        }
                        msgSeqInfo.setMaxSeq(response.seq);
                        isChanged = true;
                    }
                    // The sent seq also lifts the read seq when higher. The cache is written once,
                    // and only if either value changed.
                    if (response.seq > msgSeqInfo.getReadSeq()) {
                        msgSeqInfo.setReadSeq(response.seq);
                        isChanged = true;
                    }
                    if (isChanged) {
                        MsgSeqCache.getInstance(userId).putMsgSeqInfo(msgSeqInfo);
                    }
                    // update message seq/time/messageState
                    MessageBiz.getInstance(userId).updateSentMessage(kwaiMsg.getTarget(),
                            targetType,
                            response.time,
                            response.seq,
                            response.updateTime,
                            response.kind,
                            response.status,
                            response.flags);
                    // These metrics go into the returned MessageResult on success; they stay null
                    // on failure.
                    sendResult = new MessageResult.Metrics(response.time, response.seq, response.updateTime, response.kind, response.status, response.flags);
                    success = true;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                MyLog.e(e);
            }
        }

        if (success) {
            SyncStateCache syncStateCache = SyncStateCache.getInstance();
            long clientSeq = kwaiMsg.getClientSeq();
            // bounded list of recently sent client seqs
            if (syncStateCache.recentlySentClientSeqs.size() > 50) {
                syncStateCache.recentlySentClientSeqs.remove(0);
            }
            syncStateCache.recentlySentClientSeqs.add(clientSeq);
            syncStateCache.unmark(clientSeq);
        } else {
            // Null packet, error code, missing data or a parse failure all land here: unmark,
            // outbound status 2, persist with notify.
            SyncStateCache.getInstance().unmark(kwaiMsg.getClientSeq());
            kwaiMsg.setOutboundStatus(2);
            MessageBiz.getInstance(userId).updateMessage(kwaiMsg, true);
        }

        // Whenever a packet came back, its code, message and error data are returned, even on
        // failure. Without a packet, an invalid message gives MSG_BODY_WRONGFUL and anything else
        // SEND_MSG_TIMEOUT.
        if (resultData != null) {
            return new MessageResult(resultData.getErrorCode(), resultData.getErrorMsg(), resultData.getErrorData(), sendResult);
        } else if (kwaiMsg == null || TextUtils.isEmpty(kwaiMsg.getTarget()) || kwaiMsg.getClientSeq() < 0) {
            return new MessageResult(MessageSDKErrorCode.ERROR.MSG_BODY_WRONGFUL, null);
        } else {
            return new MessageResult(MessageSDKErrorCode.ERROR.SEND_MSG_TIMEOUT, null);
        }
    }

    /**
     * Sends a stored message again, found by its client seq, and waits for the answer. False when
     * no such message is stored; a failed send throws with the server's code.
     */
    public Boolean resendMessage(String target, int targetType, long clientSeq, boolean notify) throws MessageSDKException {
        final KwaiMsg msg = MessageBiz.getInstance(userId).getMessageByClientSeq(target, targetType, clientSeq);
        if (msg == null) {
            return false;
        }
        // The stored message is set to outbound status 2 and persisted with the caller's notify
        // flag before the send starts.
        msg.setOutboundStatus(2);
        MessageBiz.getInstance(userId).updateMessage(msg, notify);
        final MessageResult[] result = new MessageResult[1];
        // No scheduler is set, so blockingSubscribe runs the create block on the calling thread.
        // result[0] is therefore set when it returns; the one-element array lets the lambda hand
        // back the result. Emitted events have no consumer.
        Observable.<MsgSendEvent>create(emitter -> {
            result[0] = sendImMessageSync(msg, targetType, emitter);
            emitter.onComplete();
        }).blockingSubscribe();
        // Any non-zero code, including a pre-check failure such as NO_NETWORK, is thrown as an
        // exception with the result's message.
        if (result[0].code != 0) {
            throw new MessageSDKException(result[0].code, result[0].errorMsg);
        }
        return true;
    }

    /**
     * Sends the message synchronously; returns null for a message without target or client seq.
     */
    private PacketData sendKwaiMessageWithResponse(KwaiMsg msg, int targetType) {
        // Target type picks the command: 0 direct, 4 group, 5 channel.
        if (msg == null || TextUtils.isEmpty(msg.getTarget()) || msg.getClientSeq() <= 0) {
            return null;
        }
        PacketData packetData = new PacketData();
        // The message is converted to the proto ForwardMessage, whose bytes become the request
        // body.
        ForwardMessage forwardMsg = com.kwai.imsdk.internal.util.MessageUtils.toProtoMessage(msg, targetType);
        switch (targetType) {
            case 0:
                packetData.setCommand("Message.Send");
                break;
            case 4:
                packetData.setCommand("Message.Group.Send");
                break;
            case 5:
                packetData.setCommand("Message.Channel.Send");
                break;
            default:
                break;
        }
        packetData.setData(ForwardMessage.toByteArray(forwardMsg));
        MyLog.v("sendKwaiMessageWithResponse " + "clientSeq=" + msg.getClientSeq() + ", target=" + msg.getTarget() + ", targetType=" + targetType);
        return KwaiSignalManager.getInstance(userId).sendSync(packetData.getCommand(), packetData.getData());
    }

    public PacketData sendPullOld(final long start, final long maxSeq, final int limit, String target, int targetType) {
        PacketData packet = new PacketData();

        // The command is chosen before the target check, so the error packet for an empty target
        // carries no command.
        switch (targetType) {
            case 4:
                packet.setCommand("Message.Group.PullOld");
                break;
            case 0:
                packet.setCommand("Message.PullOld");
                break;
            case 5:
                packet.setCommand("Message.Channel.PullOld");
                break;
        }

        if (TextUtils.isEmpty(target)) {
            return createErrorPacket("target is empty");
        }
        // The request is built and encoded even when maxSeq is not positive; only the send is
        // skipped, and an error packet naming the command comes back.
        PullOldRequest pullRequest = MessageUtils.buildPullRequest(start, maxSeq, limit, target, targetType);
        packet.setData(PullOldRequest.toByteArray(pullRequest));
        MyLog.v("sendPullOldWithResponse " +
                "maxSeq=" + maxSeq +
                ", minSeq=" + start +
                ", target=" + target +
                ", targetType=" + targetType +
                ", count=" + limit
        );
        if (maxSeq > 0) {
            return KwaiSignalManager.getInstance(userId).sendSync(packet.getCommand(), packet.getData());
        } else {
            return createErrorPacket("command is " + packet.getCommand() + "param maxSeq must >0");
        }
    }

    private PacketData sendDelete(String target, int targetType, List<Long> seqIds) {
        String s;
        DeleteRequest deleteRequest = new DeleteRequest();
        // Each supported target type sets both the command and the request's target type; other
        // types return an error packet before anything is encoded.
        switch (targetType) {
            case 0:
                s = "Message.Delete";
                deleteRequest.targetType = 0;
                break;
            case 4:
                s = "Message.Group.Delete";
                deleteRequest.targetType = 4;
                break;
            case 5:
                s = "Message.Channel.Delete";
                deleteRequest.targetType = 5;
                break;
            default:
                return createErrorPacket("targetType not support");
        }

        long[] targetSeqs = new long[seqIds.size()];
        for (int i = 0; i < targetSeqs.length; i++) {
            targetSeqs[i] = seqIds.get(i);
        }
        deleteRequest.target = target;
        deleteRequest.seqs = targetSeqs;
        return KwaiSignalManager.getInstance(userId).sendSync(s, MessageNano.toByteArray(deleteRequest));
    }

    /**
     * Builds a local failure packet with code 1004 and the given message. deleteMessage passes
     * this code and message into the exception it throws.
     */
    public static PacketData createErrorPacket(String errorMsg) {
        PacketData returnPacket = new PacketData();
        returnPacket.setErrorCode(1004);
        returnPacket.setErrorMsg(errorMsg);
        return returnPacket;
    }
}
