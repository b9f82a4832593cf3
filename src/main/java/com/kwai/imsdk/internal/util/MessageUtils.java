/*
 * Converts KwaiMsg objects to ForwardMessage protos and prepares lists of received messages for
 * display. prepareMessages runs a fixed pipeline: replaceMsgs converts each message and applies
 * replace messages to the local store, setReceiptStatuses attaches receipt records,
 * sendReceiptsAsync fetches receipts on the io scheduler, and visibleFilter drops hidden types.
 * preprocessMessages runs only the two receipt steps. Each receipt helper queries under the first
 * message's target, so the list it is given is treated as one conversation. The static
 * ignoreImpactUnread flag and the single converter held by ImplHolder are shared by every call.
 */
package com.kwai.imsdk.internal.util;

import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.sdk.client.MessageSDKException;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.KwaiMsgConverter;
import com.kwai.imsdk.internal.MsgConverter;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.client.MessageClient;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.MultiformatNotice;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.entity.TaskRecord;
import com.kwai.imsdk.internal.message.MessageReceiptManager;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kwai.middleware.azeroth.utils.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MessageUtils {
    /**
     * When true, replaceMsgs sets impactUnread to -1 on a decoded replacement of type 11. It is
     * public and mutable, and a change applies to all later calls.
     */
    public static boolean ignoreImpactUnread = true;

    /**
     * The converter is created when ImplHolder is first touched, which is the first replaceMsgs
     * call, and the same instance is reused afterwards.
     */
    static final class ImplHolder {
        static final MsgConverter instance =
                new KwaiMsgConverter();
    }

    /**
     * Joins sender and client seq with an underscore, so sender "42" and clientSeq 7 give "42_7".
     * A null message gives an empty string.
     */
    public static String buildMsgKey(KwaiMsg message) {
        if (message != null) {
            return message.getSender() + "_" + message.getClientSeq();

        }
        return "";
    }

    /**
     * Builds a new outgoing copy under messageId. The sender becomes the current client user and
     * clientSeq comes from the new message's id. seq is also used as the local sort seq, and both
     * timestamps are set to now. Read status and impact unread start at 0 and outbound status at
     * 2. Text, content, reminders, extras, target and flags come from srcMsg, and the copy is
     * marked as forwarded.
     */
    public static KwaiMsg cloneForResend(KwaiMsg srcMsg, long messageId,
                                         long seq) {
        final KwaiMsg msg = new KwaiMsg(messageId);

        msg.setSender(
                KwaiSignalManager.getInstance().getClientUserInfo().getUserId());
        msg.setSeq(seq);
        msg.setClientSeq(msg.getId());
        msg.setMsgType(srcMsg.getMsgType());

        msg.setReadStatus(0);

        msg.setOutboundStatus(2);
        msg.setImpactUnread(0);
        msg.setText(srcMsg.getText());
        msg.setUnknownTips(srcMsg.getUnknownTips());
        msg.setContentBytes(srcMsg.getContentBytes());
        msg.setTargetType(srcMsg.getTargetType());
        msg.setTarget(srcMsg.getTarget());
        msg.setSentTime(System.currentTimeMillis());
        msg.setCreateTime(System.currentTimeMillis());
        msg.setLocalSortSeq(seq);
        msg.setReminders(srcMsg.getReminder());
        msg.setExtra(srcMsg.getExtra());
        msg.setLocalExtra(srcMsg.getLocalExtra());
        msg.setForward(true);

        // The source's boolean receipt flag is stored as 1 or 0 on the copy.
        msg.setReceiptRequired(srcMsg.receiptRequired() ? 1 : 0);

        msg.setNotCreateSession(srcMsg.getNotCreateSession());

        return msg;
    }

    /**
     * Leaves out the time-critical fields: timestamp, seq, account type, priority and category.
     */
    public static com.kuaishou.im.proto.message.ForwardMessage toProtoMessage(
            KwaiMsg kwaiMsg, int targetType) {
        return buildProtoMessage(kwaiMsg, targetType, false);
    }

    /**
     * Fills a ForwardMessage from kwaiMsg. Sender and target become app id plus numeric uid.
     * Reminders, text and copies of the content and extra bytes are added. The five time-critical
     * fields are included only when sendTimeCriticalInfo is true.
     */
    private static com.kuaishou.im.proto.message.ForwardMessage buildProtoMessage(
            KwaiMsg kwaiMsg, int targetType, boolean sendTimeCriticalInfo) {
        com.kuaishou.im.proto.message.ForwardMessage forward =
                new com.kuaishou.im.proto.message.ForwardMessage();
        forward.clientSeqId =
                kwaiMsg.getClientSeq();
        forward.contentType = kwaiMsg.getMsgType();
        // Only target type 0 gets toUser, with the target parsed as a long, and a non-numeric
        // target throws NumberFormatException here. Every type also gets strTarget.
        if (targetType == 0) {
            com.kuaishou.im.proto.basic.ReadTarget uid =
                    new com.kuaishou.im.proto.basic.ReadTarget();
            uid.appId =
                    KwaiSignalManager.getInstance().getClientAppInfo().getAppId();
            uid.uid = Long.parseLong(kwaiMsg.getTarget());
            forward.toUser = uid;
        }
        forward.strTarget = kwaiMsg.getTarget();

        com.kuaishou.im.proto.basic.ReadTarget sender =
                new com.kuaishou.im.proto.basic.ReadTarget();
        sender.appId =
                KwaiSignalManager.getInstance().getClientAppInfo().getAppId();
        // Long.parseLong throws NumberFormatException on a null or non-numeric sender.
        sender.uid = Long.parseLong(kwaiMsg.getSender());
        forward.fromUser = sender;

        // Reminders are sent only when a body list exists. The array has one RemindInfo per body,
        // and a null body still takes its slot as an unfilled RemindInfo.
        if (kwaiMsg.getReminder() != null && kwaiMsg.getReminder().remindBodies != null) {
            com.kuaishou.proto.im.message.RemindList atInfo =
                    new com.kuaishou.proto.im.message.RemindList();
            atInfo.text = "";

            atInfo.remindInfos =
                    new com.kuaishou.im.proto.message.RemindInfo[
                            kwaiMsg.getReminder().remindBodies.size()];
            for (int i = 0; i < atInfo.remindInfos.length; i++) {
                com.kuaishou.im.proto.message.RemindInfo remindInfo =
                        new com.kuaishou.im.proto.message.RemindInfo();
                KwaiRemindBody kwaiRemindBody =
                        kwaiMsg.getReminder().remindBodies.get(i);
                if (kwaiRemindBody != null) {
                    remindInfo.type = kwaiRemindBody.type;
                    // A target id is sent as a number only when it is all digits, and 0 otherwise:
                    // "123" gives 123, "u123" gives 0. A digit string too long for a long throws.
                    remindInfo.targetId =
                            !TextUtils.isEmpty(kwaiRemindBody.targetId) && TextUtils.isDigitsOnly(
                                    kwaiRemindBody.targetId) ? Long.valueOf(
                                    kwaiRemindBody.targetId) : 0;
                    remindInfo.startIndex = kwaiRemindBody.startIndex;
                    remindInfo.length = kwaiRemindBody.length;
                    remindInfo.targetName = StringUtils2.emptyIfNull(kwaiRemindBody.targetName);
                }
                atInfo.remindInfos[i] = remindInfo;
            }

            forward.reminder = atInfo;
        }

        // An empty or null text leaves forward.text at its default.
        if (!TextUtils.isEmpty(kwaiMsg.getText())) {
            forward.text = kwaiMsg.getText();
        }

        // Content and extra are copied into new arrays, so the proto does not share the message's
        // byte buffers.
        if (kwaiMsg.getContentBytes() != null) {
            byte[] bytes = new byte[kwaiMsg.getContentBytes().length];
            System.arraycopy(kwaiMsg.getContentBytes(), 0, bytes, 0,
                    kwaiMsg.getContentBytes().length);
            forward.content = bytes;
        }

        if (kwaiMsg.getExtra() != null) {
            byte[] bytes = new byte[kwaiMsg.getExtra().length];
            System.arraycopy(kwaiMsg.getExtra(), 0, bytes, 0,
                    kwaiMsg.getExtra().length);
            forward.extra = bytes;
        }

        forward.receiptRequired = kwaiMsg.receiptRequired();
        // The int flag on KwaiMsg counts as true only when it is exactly 1.
        forward.notCreateSession =
                kwaiMsg.getNotCreateSession() == 1;

        if (sendTimeCriticalInfo) {
            forward.timestamp = kwaiMsg.getSentTime();
            forward.seqId = kwaiMsg.getSeq();
            forward.accountType =
                    kwaiMsg.getAccountType();
            forward.priority = kwaiMsg.getPriority();
            forward.categoryId = kwaiMsg.getCategoryId();
        }

        return forward;
    }

    /**
     * Uses the message's own target type and includes the time-critical fields, unlike
     * toProtoMessage.
     */
    public static com.kuaishou.im.proto.message.ForwardMessage toProtoByTargetType(
            KwaiMsg msg) {
        return buildProtoMessage(msg, msg.getTargetType(), true);
    }

    /**
     * Returns one converted message per input, in input order, and a null input gives an empty
     * list. For a code-198 message, the embedded message is decoded, written over a matching
     * stored message if one exists, and the replace message is deleted locally. The output still
     * holds the converted original, not the decoded replacement. A decode or SDK error is logged,
     * and that message is added as usual.
     */
    public static List<KwaiMsg> replaceMsgs(String subBiz, List<KwaiMsg> input) {
        final List<KwaiMsg> out = new ArrayList<>();

        if (input != null) {
            for (KwaiMsg m : input) {
                KwaiMsg out2 =
                        ImplHolder.instance.createMsg(m);
                // A replace message carries another message in its content
                if (CodeUtils.isCode198(m.getMsgType())) {
                    try {
                        byte[] contentBytes = m.getContentBytes();
                        // The inner message is converted with the outer message's target and
                        // target type, not its own.
                        KwaiMsg replaced = com.kwai.imsdk.internal.message.MessageUtils.convertToKwaiMsg(subBiz,
                                MessageNano.mergeFrom(
                                        new com.kuaishou.proto.im.content.ReplaceMessage(), contentBytes).message,
                                m.getTarget(), m.getTargetType());
                        if (replaced != null) {
                        // This fixed sort seq is overwritten by the stored copy's value when a
                        // match is found below.
                        replaced.setLocalSortSeq(-2147389650L);
                        if (ignoreImpactUnread && replaced.getMsgType() == 11) {
                            replaced.setImpactUnread(-1);
                        }
                        MsgSeqInfo info = MsgSeqCache.getInstance(subBiz)
                                .getMsgSeqInfo(replaced.getTarget(), replaced.getTargetType());
                        // The read status comes from the conversation's cached read seq and is
                        // then ANDed with the replace message's own status, so with 0/1 values
                        // only 1 & 1 stays 1.
                        if (info != null) {
                            com.kwai.imsdk.internal.message.MessageUtils.updateReadStatus(info.getReadSeq(), replaced);
                        }
                        replaced.setReadStatus(replaced.getReadStatus() & m.getReadStatus());
                        MessageClient client = MessageClient.getInstance(subBiz);
                        List<KwaiMsg> existing = MessageBiz.getInstance(client.userId)
                                .findMessage(replaced.getSeq(), replaced.getClientSeq(), replaced.getTarget(),
                                        replaced.getTargetType(), replaced.getSender());
                        // A match needs the same seq, client seq, target, target type and sender.
                        // The first match's id and sort seq are taken, so the update overwrites
                        // that row. impactUnread is forced to 0 unless the stored copy has 1, in
                        // which case the decoded value is kept.
                        if (!CollectionUtils.isEmpty(existing)) {
                            replaced.setId(existing.get(0).getId());
                            replaced.setLocalSortSeq(existing.get(0).getLocalSortSeq());
                            if (existing.get(0).getImpactUnread() != 1) {
                                replaced.setImpactUnread(0);
                            }
                            MessageBiz.getInstance(client.userId).updateMessage(replaced, true);
                        }
                        }
                        // The replace message is deleted only after a successful decode. A null
                        // decoded message leaves it in place and logs an error.
                        if (replaced != null) {
                            MessageClient.getInstance(subBiz)
                                    .deleteMessage(m.getTarget(), m.getTargetType(), m.getClientSeq(), false);
                            MyLog.d("MessageUtils",
                                    "use replace msg " + m.getSeq() + " to replace msg" + replaced.getSeq());
                        } else {
                            MyLog.e("MessageUtils", "messageDataObj in ReplaceMsg is null.");
                        }
                    } catch (InvalidProtocolBufferNanoException ex) {
                        MyLog.e(ex);
                    } catch (MessageSDKException ex) {
                        MyLog.e(ex);
                    }
                }
                out.add(out2);
            }
        }

        return out;
    }

    /**
     * An empty input returns an immutable empty list. Receipt work sees the whole converted list,
     * and only after that does visibleFilter drop nulls and hidden types, so the order of these
     * calls decides what the receipt helpers get.
     */
    public static List<KwaiMsg> prepareMessages(String subBiz, List<KwaiMsg> rsp) {
        if (CollectionUtils.isEmpty(rsp)) {
            return java.util.Collections.emptyList();
        }

        List<KwaiMsg> out = replaceMsgs(subBiz, rsp);

        setReceiptStatuses(out);

        sendReceiptsAsync(out);

        return CollectionUtils.filter(out, visibleFilter);
    }

    /**
     * The steps of prepareMessages after replacing and before filtering: receipt statuses are
     * attached and receipts fetched in the background.
     */
    public static void preprocessMessages(List<KwaiMsg> messages) {
        // An empty list is skipped, so the first-message lookups in the helpers never run on it.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }
        setReceiptStatuses(messages);
        sendReceiptsAsync(messages);
    }

    /**
     * Keeps non-null messages whose type CodeUtils.isCodeInRange100To199 rejects.
     */
    public static CollectionUtils.Predicate<KwaiMsg> visibleFilter =
            new CollectionUtils.Predicate<KwaiMsg>() {
                @Override
                public final boolean test(KwaiMsg msg) {
                    return null != msg && !CodeUtils.isCodeInRange100To199(msg.getMsgType());
                }
            };

    /**
     * Picks messages that pass the range check, are not in outbound status 2 and require a
     * receipt. It fetches their task records synchronously on the calling thread. Each message
     * then gets the record whose startOffset equals its seq, or null if none matches. All lookups
     * use the first message's target.
     */
    public static void setReceiptStatuses(List<KwaiMsg> messages) {
        List<KwaiMsg> receiptMessages =
                io.reactivex.Observable.fromIterable(messages)
                        .filter(new io.reactivex.functions.Predicate<KwaiMsg>() {
                            @Override
                            public boolean test(KwaiMsg m) {
                                return !CodeUtils.isCodeInRange100To199(m.getMsgType()) && m.getOutboundStatus() != 2 && m.receiptRequired();
                            }
                        }).toList().blockingGet();

        if (CollectionUtils.isEmpty(receiptMessages)) {
            return;
        }

        String targetId = receiptMessages.get(0).getTarget();
        int targetType = receiptMessages.get(0).getTargetType();

        List<TaskRecord> list =
                MessageReceiptManager.getInstance().fetchReceipts(
                        targetId, targetType, receiptMessages);

        if (!CollectionUtils.isEmpty(list)) {
            Map<Long, TaskRecord> map =
                    new HashMap<>();

            // Records with the same startOffset overwrite each other, so the last one in the list
            // wins.
            for (TaskRecord record : list) {
                map.put(record.startOffset, record);
            }

            for (KwaiMsg m : receiptMessages) {
                m.setReceiptStatus(map.get(m.getSeq()));
            }
        }
    }

    /**
     * Filtering runs on a copy of the list. A failure there, including a null list, is logged, and
     * the method returns without attaching anything.
     */
    public static void syncReceipts(List<KwaiMsg> messages) {
        List<KwaiMsg> receiptMessages = null;
        try {
            receiptMessages =
                    io.reactivex.Observable.fromIterable(
                            new ArrayList<>(messages)).filter(KwaiMsg::receiptRequired).toList().blockingGet();
        } catch (Exception ex) {
            MyLog.e(ex);
        }

        if (CollectionUtils.isEmpty(receiptMessages)) {
            return;
        }

        MessageReceiptManager manager = MessageReceiptManager.getInstance();

        String targetId = receiptMessages.get(0).getTarget();
        int targetType = receiptMessages.get(0).getTargetType();

        // Every receipt-requiring message is attached under the first one's target and type.
        manager.attachReceipts(targetId, targetType, receiptMessages);
    }

    /**
     * Returns at once. sendReceiptsNow reads and copies the list later on the io scheduler's
     * thread.
     */
    public static void sendReceiptsAsync(final List<KwaiMsg> messages) {
        Schedulers.ioThread.scheduleDirect(new Runnable() {
            public void run() {
                sendReceiptsNow(messages);
            }
        });
    }

    /**
     * Unlike setReceiptStatuses, it keeps messages with outbound status 2 and in the hidden range.
     * Every receipt-requiring message goes to fetchAndNotify under the first one's target.
     */
    private static void sendReceiptsNow(
            List<KwaiMsg> messages) {
        List<KwaiMsg> receiptMessages =
                io.reactivex.Observable.fromIterable(
                        new ArrayList<>(messages)).filter(KwaiMsg::receiptRequired).toList().blockingGet();
        if (CollectionUtils.isEmpty(receiptMessages)) {
            return;
        }

        MessageReceiptManager manager = MessageReceiptManager.getInstance();

        String targetId = receiptMessages.get(0).getTarget();
        int targetType = receiptMessages.get(0).getTargetType();

        manager.fetchAndNotify(targetId, targetType, receiptMessages);
    }

    /**
     * Builds one span per proto span, in order. A null span array gives an empty span list.
     */
    public static MultiformatNotice fromProto(
            final com.kuaishou.im.common.notice.NoticeProto.Notice proto) {
        List<MultiformatNotice.NoticeSpan> spans = new ArrayList<>();
        if (proto.spans != null) {
            for (com.kwai.imsdk.internal.data.NoticeSpan span : proto.spans) {
                spans.add(
                        new MultiformatNotice.NoticeSpan(span.key,
                                span.value, span.kind));
            }
        }
        return new MultiformatNotice(proto.text, spans);
    }

    /**
     * Each message uses its own target type, and an empty list gives an empty array.
     */
    public static com.kuaishou.im.proto.message.ForwardMessage[]
    toProtoArray(List<KwaiMsg> messages, boolean sendTimeCriticalInfo) {
        List<com.kuaishou.im.proto.message.ForwardMessage> list =
                new ArrayList<>();
        for (KwaiMsg msg : messages) {
            list.add(buildProtoMessage(msg, msg.getTargetType(),
                    sendTimeCriticalInfo));
        }
        return list.toArray(new com.kuaishou.im.proto.message.ForwardMessage[list.size()]);
    }
}
