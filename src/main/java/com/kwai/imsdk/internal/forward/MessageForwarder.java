/*
 * Forwards a batch of up to 50 messages to one target conversation on an I/O thread and reports
 * progress through a message callback on the main thread. forwardMessages validates the list. It
 * then clones each message that is not already a forwarded message in state 2, giving each clone a
 * fresh client sequence. It inserts and persists the messages, marks them as sending in the
 * sync-state cache and sends them as one batch request. The ack handler matches each ack to an
 * inserted message by client sequence, updates it, the sequence cache and the database row, pulls
 * skipped server messages and clears the sending mark. Each forwarder is bound to an account key,
 * which selects the per-account sequence cache, message store and client it uses.
 */
package com.kwai.imsdk.internal.forward;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.kuaishou.proto.im.message.BatchSendResponse;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.proto.im.message.MessageAck;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.MsgCallback;
import com.kwai.imsdk.internal.KwaiChatManager;
import com.kwai.imsdk.internal.KwaiMsgConverter;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.client.MessageSDKClient;
import com.kwai.imsdk.internal.data.FailureException;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.Result2;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.message.SyncStateCache;
import com.kwai.imsdk.internal.util.CollectionUtils;
import com.kwai.imsdk.internal.util.MessageUtils;
import com.kwai.imsdk.internal.util.Schedulers;
import com.kwai.imsdk.msg.KwaiMsg;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class MessageForwarder {

    /**
     * Dispatcher that builds a forwarder bound to a key through create; because the constructor is
     * private, code outside this class obtains forwarders only through getInstance.
     */
    private static final BizDispatcher<MessageForwarder> instances = new BizDispatcher<
            MessageForwarder>() {
        @Override public MessageForwarder create(String key) {
            return new MessageForwarder(key);
        }
    };
    /**
     * Account key handed to the per-account getInstance calls of the sequence cache, message
     * store, message client and read-ack manager, so one forward touches a single account's state.
     */
    private final String key;


    private MessageForwarder(String key) {
        this.key = key;
    }

    /**
     * Returns the forwarder the dispatcher supplies for this id; the id becomes that forwarder's
     * key.
     */
    public static MessageForwarder getInstance(String kwaiId) {
        return instances.get(kwaiId);
    }

    /**
     * 转发合并API，允许一次选择多个消息进行转发。最大支持一次转发50条消息
     *
     * @param target    将消息转发至目标用户或群组
     * @param messages  待转发的消息
     * @param callback  转发回调
     */
    @SuppressLint("CheckResult")
    public void forwardMessages(
            final KwaiChatManager imChatManager,
            final MessageInfo target,
            final List<KwaiMsg> messages,
            MsgCallback callback) {

        /**
         * step1: check message validity
         * step2: 消息列表回调
         * step3: 重建消息列表，插入到数据库
         * 失败直接回调错误
         * 成功继续
         * step4: 更新本地插入消息列表消息状态, 回调
         * step5: 发送消息到服务器，发送失败回调
         * step6: 收到响应，更新插入消息的序号
         */
        @SuppressWarnings({"unchecked", "InjectedReferences", "RedundantCast"})
        final MsgCallback msgCallback = callback;
        // Validation runs inside fromCallable, so a FailureException thrown there becomes a stream
        // error that reaches handleForwardError with its code instead of escaping to the caller.
        // Because of subscribeOn below, this step, both flatMaps and the ack handler run on the
        // I/O scheduler.
        Observable.fromCallable(new Callable<List<KwaiMsg>>() {
            @Override public List<KwaiMsg> call() throws Exception {
                // Type 0 selects the forwarding rules: at most 50 messages and no message of type
                // 3.
                return validateMessages(messages, 0);
            }
        }).flatMap(new Function<List<KwaiMsg>, ObservableSource< List<KwaiMsg> >>() {
            @Override public ObservableSource<List<KwaiMsg>> apply(
                    List<KwaiMsg> list) throws Exception {
                // 回调转发消息列表
                if (msgCallback != null) {
                    // Runs on the I/O thread with the caller's original list, before any cloning
                    // or insertion.
                    msgCallback.onUpdated(list);
                }

                if (CollectionUtils.isEmpty((Collection) list)) {
                    return Observable.error(new FailureException(10031, ""));
                }

                List<KwaiMsg> copyMsg = new ArrayList<>();
                // One fresh id seeds a run of consecutive client sequences; for example, id 500
                // and three messages that all need cloning give 500, 501 and 502.
                final long clientSeq = MessageBiz.getInstance(key).generateId();
                MsgSeqInfo localSeqInfo =
                        MsgSeqCache.getInstance(key).getMsgSeqInfo(target.targetId, target.targetType);
                // A record made here only supplies genSeq; it is not stored back into the cache.
                if (localSeqInfo == null) {
                    localSeqInfo = new MsgSeqInfo(target.targetId, target.targetType);
                }
                long genSeq = localSeqInfo.getMaxSeq(); // 仅用作生成消息序号使用
                long tempClientSeq = clientSeq;
                // 克隆转发消息列表，防止影响原始消息状态
                for (KwaiMsg msg : list) {
                    // A message in state 2 that is already flagged as forwarded is reused as is,
                    // with no new client sequence. Every other message is cloned, and each clone
                    // gets the same local sequence genSeq + 1 but its own client sequence.
                    if (msg.getMessageState() == 2 && msg.getForward()) {
                        copyMsg.add(msg);
                    } else {
                        // 克隆消息，序号重新生成
                        KwaiMsg transformMsg = KwaiMsgConverter.convert(MessageUtils.cloneForResend(msg, tempClientSeq, genSeq + 1));
                        // Retargets the clone to the destination conversation and category, so the
                        // insert and later ack matching work against the new target.
                        transformMsg.setForward(true);
                        transformMsg.setTargetType(target.targetType);
                        transformMsg.setTarget(target.targetId);
                        transformMsg.setCategoryId(target.subType);
                        copyMsg.add(transformMsg);
                        // Advances only for clones, so reused messages leave no gaps in the run of
                        // client sequences.
                        tempClientSeq++;
                    }
                }

                // 1, 消息插入到数据库
                List<KwaiMsg> retList = new ArrayList<>();
                // Each message is inserted and the returned instance is the one persisted and
                // collected, so later steps work on what the insert returned.
                for (KwaiMsg msg: copyMsg) {
                    // add copy message to database
                    msg = imChatManager.insertMessage(msg);

                    // persist message
                    imChatManager.persistSentMessage(msg);

                    retList.add(msg);
                }
                return Observable.just(retList);
            }
        }).flatMap(new Function<List<KwaiMsg>, ObservableSource<ForwardResult>>() {
            @Override public ObservableSource<ForwardResult> apply(
                    List<KwaiMsg> list) throws Exception {

                // 1. 更新消息状态
                List<KwaiMsg> copyMsg = new ArrayList<>();
                for (KwaiMsg msg: list) {
                    // Sends from clones, so setting outbound status 2 and the target here leaves
                    // the inserted instances, which the callback receives and the acks later
                    // update, untouched.
                    msg = msg.clone();
                    msg.setTarget(target.targetId);
                    msg.setCategoryId(target.subType);
                    msg.setOutboundStatus(2);
                    // The ack handler unmarks each matched client sequence, or every inserted one
                    // when no usable ack list arrives.
                    SyncStateCache.getInstance().mark(msg.getClientSeq());
                    copyMsg.add(msg);
                }
                if (msgCallback != null) {
                    // Receives the inserted instances, not the send clones, on the I/O thread.
                    msgCallback.onInserted(list);
                }

                // 2. 发送合辑转换后的消息列表
                MessageClient messageClient = MessageClient.getInstance(key);
                int targetType = target.targetType;
                ForwardMessage[] protoMessages = MessageUtils.toProtoArray(copyMsg, false);
                Result2<BatchSendResponse> sendResult;
                // A null or empty proto array skips the network call and yields a local result
                // with code 1004. That result ends in onFailure when the message list is not
                // empty.
                if (protoMessages != null && protoMessages.length != 0) {
                    // 预先获取该业务的发送实例
                    MessageManager.getInstance(messageClient.userId);
                    sendResult = MessageSDKClient.parseResponse(
                            MessageManager.forwardMessages(targetType, protoMessages), BatchSendResponse.class);
                } else {
                    sendResult = new Result2<>(1004);
                    sendResult.errorMsg = "message list is empty";
                }
                // Pairs the send result with the inserted instances, so the ack handler updates
                // the same objects onSuccess later reports.
                return Observable.just(new ForwardResult(sendResult,list));
            }
        }).timeout(10000L, TimeUnit.MILLISECONDS).doOnNext(new Consumer<ForwardResult>() {
            // Sits after the ten-second timeout operator: if nothing is emitted within 10000 ms, a
            // TimeoutException goes to handleForwardError, which reports code -1.
            @Override public void accept(ForwardResult result) throws Exception {
                // A missing result becomes code 1007 on the error path rather than a success or
                // failure callback.
                if (null == result || null == result.sendResult) {
                    throw new FailureException(1007, "proto result return null");
                }
                Result2<BatchSendResponse> r = (Result2<BatchSendResponse>) result.sendResult;
                // 以clientSeq为关联依据，匹配实际消息的 cursor
                List<KwaiMsg> msgCacheList = result.messages;
                List<KwaiMsg> ackList = new ArrayList<>();
                // Only a zero code with a response body walks the acks; any other outcome leaves
                // every message without a server sequence.
                if (r.code == 0
                        && r.value != null) {
                    for (MessageAck ackInfo : r.value.acks) {
                        // Acks with client sequence 0 get no cache, database or mark update at
                        // all.
                        if (ackInfo != null && ackInfo.clientSeq != 0) {
                            // 更新当前发送消息的客户端检索序号和递增序号
                            MsgSeqInfo seqInfo =
                                    MsgSeqCache.getInstance(key).getMsgSeqInfo(target.targetId, target.targetType);
                            // Re-read from the cache for every ack, after an earlier ack may have
                            // stored an update.
                            if (seqInfo == null) {
                                seqInfo = new MsgSeqInfo(target.targetId, target.targetType);
                            }
                            KwaiMsg cachedMsg = null;
                            // Linear search by client sequence where the first match wins. An ack
                            // with no match still updates the sequence cache and the database row.
                            for (KwaiMsg mMsg : msgCacheList) {
                                if (mMsg != null && mMsg.getClientSeq() == ackInfo.clientSeq) {
                                    cachedMsg = mMsg;
                                    break;
                                }
                            }
                            if (cachedMsg != null) {
                                cachedMsg.setForward(true);
                                cachedMsg.setSeqId(ackInfo.seqId);
                                cachedMsg.setLocalSortSeq(ackInfo.seqId);
                                cachedMsg.setClientSeq(ackInfo.clientSeq);
                                cachedMsg.setSentTime(ackInfo.sentTime);
                                cachedMsg.setAccountType(ackInfo.accountType);
                                cachedMsg.setPriority(ackInfo.priority);
                                cachedMsg.setCategoryId(ackInfo.categoryId);
                                // Status 1 replaces the 2 set on the send copies, and the ack's
                                // server sequence becomes both the seq id and the local sort
                                // sequence.
                                cachedMsg.setOutboundStatus(1);
                                // The updated original stays in the list onSuccess reports; a
                                // clone of it goes into ackList.
                                cachedMsg = cachedMsg.clone();
                                ackList.add(cachedMsg);
                            }

                            boolean shouldUpdate = false;
                            // 若当前会话存在未读消息，则发送已读协议
                            long readSeq = seqInfo.getReadSeq();
                            long maxSeq = seqInfo.getMaxSeq();
                            // Compared before this ack raises either value; for example, max 12
                            // and read 10 trigger a read ack for the conversation.
                            if (maxSeq > readSeq) {
                                MessageManager.getInstance(key).sendReadAckIfUnsent(seqInfo.getTarget(), seqInfo.getTargetType());
                            }


                            // 如果ACK的序列号大于当前缓存的最大序列号，则以ACK的序列号为准
                            // 更新本地最新序列号
                            if (ackInfo.seqId > seqInfo.getMaxSeq()) {
                                // 序号不连续，拉取缺失的消息进行补偿
                                if (seqInfo.getMaxSeq() > 0) {
                                    // Counts the server sequences strictly between the cached max
                                    // and this ack. For example, max 10 and ack 14 give 14 - 10 -
                                    // 1 = 3 missing, while ack 11 gives 0 and skips the pull. A
                                    // max of 0 skips gap handling entirely.
                                    long deltaSeq = ackInfo.seqId - seqInfo.getMaxSeq() - 1;
                                    if (deltaSeq > 0) {
                                        // Pulls synchronously on this I/O thread from the cached
                                        // max up to the sequence before the ack, passing 20 as the
                                        // count argument. A response with data is handed to the
                                        // pull-old processor for this target.
                                        PacketData response =
                                                MessageClient.getInstance(key).sendPullOld(
                                                        seqInfo.getMaxSeq(),
                                                        ackInfo.seqId - 1,
                                                        20,
                                                        target.targetId,
                                                        target.targetType);
                                        if (response != null && response.getData() != null) {
                                            com.kwai.imsdk.internal.message.MessageUtils.processPullOldResponse(response, target.targetId, target.targetType, true);
                                        }
                                    }
                                }
                                shouldUpdate = true;
                                // Raised even when the pull fails or returns nothing, so a later
                                // ack computes its gap from this new max.
                                seqInfo.setMaxSeq(ackInfo.seqId);
                            }
                            // 更新本地读取序列号
                            if (ackInfo.seqId > seqInfo.getReadSeq()) {
                                // Also raises the read sequence to the ack, so the account's own
                                // forwarded messages count as read.
                                shouldUpdate = true;
                                seqInfo.setReadSeq(ackInfo.seqId);
                            }
                            // Writes back only when max or read changed; this also stores a record
                            // newly created for a conversation that had none cached.
                            if (shouldUpdate) {
                                MsgSeqCache.getInstance(key).putMsgSeqInfo(seqInfo);
                            }

                            // db更新消息发送序号，状态
                            MessageBiz.getInstance(key).updateSentMessage(
                                    target.targetId,
                                    target.targetType,
                                    ackInfo.clientSeq,
                                    ackInfo.seqId,
                                    ackInfo.sentTime,
                                    ackInfo.accountType,
                                    ackInfo.priority,
                                    ackInfo.categoryId);
                            // Unmatched acks clear no mark here.
                            if (cachedMsg != null) {
                                SyncStateCache.getInstance().unmark(cachedMsg.getClientSeq());
                            }
                        }
                    }
                } else {
                    // 未收到ack，清除发送中标记
                    for (KwaiMsg mMsg : msgCacheList) {
                        if (mMsg != null) {
                            SyncStateCache.getInstance().unmark(mMsg.getClientSeq());
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.ioThread)
                .observeOn(Schedulers.mainThread)
                .subscribe(new Consumer<ForwardResult>() {
                    @Override public void accept(ForwardResult r) throws Exception {
                        // Runs on the main thread. Nothing is reported without a callback, a send
                        // result or a non-empty message list. Success needs code 0 and a response
                        // body; otherwise onFailure gets the messages with the result's code and
                        // error text.
                        if (null != msgCallback && r.sendResult != null && !CollectionUtils.isEmpty((Collection) r.messages)) {
                            if (r.sendResult.code
                                    == 0 && r.sendResult.value != null)
                            {
                                msgCallback.onSuccess(r.messages);
                            } else {
                                msgCallback.onFailure(
                                        r.messages, r.sendResult.code, r.sendResult.errorMsg);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable err) throws Exception {
                        // Errors from validation, insertion, sending, the timeout or the ack
                        // handler all arrive here on the main thread, with the caller's original
                        // list.
                        handleForwardError(messages, msgCallback, err);
                    }
                });

    }


    /**
     * Throws a FailureException carrying the first failed rule's code and text, or returns the
     * same list. validateType 0 adds the size and type-3 rules, 1 adds the state rule, and any
     * other value applies only the target and type checks.
     */
    private List<KwaiMsg> validateMessages(List<KwaiMsg> messages, int validateType) throws FailureException {
        int code = 0;
        String errorMsg = null;
        do {
            // An empty list fails with -109 before any other rule.
            if (CollectionUtils.isEmpty((Collection) messages)) {
                code = -109;
                errorMsg = "message list is empty";
                break;
            }
            // For example, 51 messages fail here with -113 before any message is inspected.
            if (0 == validateType) {
                // 转发不允许超过50条
                if (messages.size() > 50
                        || messages.size() <= 0
                        ) {
                    code = -113;
                    errorMsg = "转发消息条数超过限制范围";
                    break;
                }
            }
            // Messages are checked in order and the first failing one sets the code. The break
            // only leaves this loop, the single-pass do-while then ends and the code is thrown
            // below.
            for (KwaiMsg msg : messages) {
                if (TextUtils.isEmpty(msg.getTarget())) {
                    code = 10031;
                    errorMsg = "转发消息的会话不合法";
                    break;
                }
                // 判断消息类型
                if (100 == msg.getMsgType()
                        || (200 == msg.getMsgType())
                        || (11 == msg.getMsgType())
                        || (10 == msg.getMsgType())
                        ) {
                    code = 10031;
                    errorMsg = "转发消息中包含不合法消息类型";
                    break;
                }
                // Refused only under the forwarding rules.
                if (0 == validateType && (3 == msg.getMsgType())) {
                    code = 10031;
                    errorMsg = "转发消息中包含语言消息类型";
                    break;
                }
                // 只处理成功消息
                if (1 == validateType && (msg.getMessageState() == 2 || msg.getMessageState()
                        == 0)) {
                    code = 10031;
                    errorMsg = "转发消息中不能包含未发送成功的消息";
                    break;
                }
            }
        } while (false);
        if (code != 0) {
            throw new FailureException(code, errorMsg);
        } else {
            return messages;
        }
    }

    /**
     * Carries the batch send result and the inserted messages from the send step to the ack
     * handler and the final consumer.
     */
    static final class ForwardResult {

        ForwardResult(Result2<BatchSendResponse> sendResult,
                List<KwaiMsg> messages) {
            this.sendResult = sendResult;
            this.messages = messages;
        }

        Result2<BatchSendResponse> sendResult;
        List<KwaiMsg> messages;

    }

    /**
     * Pairs an integer code with a message text, both assigned by the constructor.
     */
    static final class ValidationResult {

        ValidationResult(int code,String message) {
            this.message = message;
            this.code = code;
        }

        String message;
        int code;

    }

    /**
     * Clears sending marks for the given messages' client sequences, then reports failure with a
     * null message list.
     */
    private static void handleForwardError(List<KwaiMsg> messages, MsgCallback callback, Throwable e) {
        for (KwaiMsg mMsg : messages) {
            if (mMsg != null) {
                SyncStateCache.getInstance().unmark(mMsg.getClientSeq());
            }
        }
        if (null != callback) {
            if (null != e) {
                // A FailureException supplies its own code and text, such as the validation codes
                // or 1007. Any other throwable, including the timeout, is reported as -1; a null
                // error triggers no callback.
                if (e instanceof FailureException) {
                    callback.onFailure(
                            null,
                            ((FailureException) e).mResultCode,
                            ((FailureException) e).mErrorMsg);
                } else {
                    callback.onFailure(null, -1, "");
                }
            }
        }
    }

}
