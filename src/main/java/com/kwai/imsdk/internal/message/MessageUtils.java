/*
 * Turns server pull replies into KwaiMsg objects and stores them through MessageBiz. Both pull
 * paths parse the packet bytes and convert each ForwardMessage with convertToKwaiMsg. They drop
 * placeholder messages whose range is missing, invalid or zero, then save the rest. The
 * older-history path also reports whether history has run out and raises the max seq kept in
 * MsgSeqCache. convertToKwaiMsg resolves target and sender by conversation type, copies the wire
 * fields, and gives placeholder messages the max seq of the range parsePlaceHolder reads.
 * buildPullRequest builds the request for older messages, and updateReadStatus derives a read flag
 * from a read seq.
 */
package com.kwai.imsdk.internal.message;

import android.text.TextUtils;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.protobuf.im.content.PlaceHolderContent;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.protobuf.im.message.PullNewResponse;
import com.kuaishou.im.proto.message.PullOldRequest;
import com.kuaishou.protobuf.im.message.PullOldResponse;
import com.kuaishou.im.proto.message.RemindInfo;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.sdk.signal.KwaiSignalManager;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.data.MessageBatch;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.data.SeqRange;
import com.kwai.imsdk.internal.dataobj.KwaiRemindBody;
import com.kwai.imsdk.internal.dataobj.KwaiReminder;
import com.kwai.imsdk.internal.util.Optional;
import com.kwai.imsdk.msg.KwaiMsg;

import java.util.ArrayList;
import java.util.List;

public final class MessageUtils {

    /**
     * noMore becomes 1 when no message is kept, or when a valid placeholder has minSeq 0. On any
     * exception the error is logged, and the batch carries the noMore value reached so far with a
     * null list.
     */
    public static MessageBatch processPullOldResponse(PacketData packetData, String targetId, int targetType, boolean saveOption) {
        MyLog.v("KwaiMessageUtils processPullOldResponse target=" + targetId + ", targetType=" + targetType);
        List list = null;
        int noMore = 0;
        try {
            ForwardMessage[] forwardMessageArr = PullOldResponse.parseFrom(packetData.getData()).messages;
            List<KwaiMsg> arrayList = new ArrayList<>();
            // Example: kept seqs 5 and 9 give max 9. If MsgSeqCache holds 7 for this conversation,
            // the stored max becomes 9.
            long max = -1;
            if (forwardMessageArr != null && forwardMessageArr.length > 0) {
                noMore = 0;
                for (int i = 0; i < forwardMessageArr.length; i++) {
                    KwaiMsg kwaiMsg = convertToKwaiMsg(packetData.getSubBiz(), forwardMessageArr[i], targetId, targetType);
                    if (kwaiMsg != null) {
                        if (CodeUtils.isCode100(kwaiMsg.getMsgType())) {
                            if (kwaiMsg.getPlaceHolder() != null && kwaiMsg.getPlaceHolder().isValid()) {
                                // A zero placeholder is not stored but can still end the history
                                // through its minSeq.
                                if (!kwaiMsg.getPlaceHolder().isZero()) {
                                    arrayList.add(kwaiMsg);
                                    max = Math.max(max, kwaiMsg.getSeq());
                                }
                                // a placeholder starting at seq 0 marks the oldest history
                                if (kwaiMsg.getPlaceHolder().getMinSeq() == 0) {
                                    noMore = 1;
                                }
                            }
                        } else {
                            arrayList.add(kwaiMsg);
                            max = Math.max(max, kwaiMsg.getSeq());
                        }
                        // Every converted message is reset to read status 0 and account type 0,
                        // including dropped placeholders, and this overrides the accountType
                        // copied from the wire.
                        kwaiMsg.setReadStatus(0);
                        kwaiMsg.setAccountType(0);
                        if (forwardMessageArr[i] != null) {
                            MyLog.i("pullOldMsgResponse of:[" + i + "]", "seqId:" + forwardMessageArr[i].seqId + ", contentType:" + forwardMessageArr[i].contentType);
                        }
                    }
                }
            }
            if (!arrayList.isEmpty()) {
                MessageBiz.getInstance(packetData.getSubBiz()).saveMessages(arrayList, saveOption);
                // The cached max only rises. A batch whose largest seq is 0 or below leaves it
                // untouched.
                if (max > 0 && max > MsgSeqCache.getInstance(packetData.getSubBiz()).getSeq(targetId, targetType)) {
                    // The info from the cache, or a fresh MsgSeqInfo through Optional.or, gets the
                    // new max and is put back.
                    MsgSeqInfo info = Optional.of(MsgSeqCache.getInstance(packetData.getSubBiz()).getMsgSeqInfo(targetId, targetType)).or(new MsgSeqInfo(targetId, targetType));
                    info.setMaxSeq(max);
                    MsgSeqCache.getInstance(packetData.getSubBiz()).putMsgSeqInfo(info);
                }
                list = arrayList;
            } else {
                noMore = 1;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        } catch (Exception e) {
            MyLog.e(e);
        }
        return new MessageBatch(noMore, list);
    }

    /**
     * Saves with option true, and returns null both when no message is kept and when parsing
     * fails.
     */
    public static List<KwaiMsg> processPullNewResponse(PacketData packetData, String targetId, int targetType) {
        MyLog.v("KwaiMessageUtils processPullNewResponse target=" + targetId + ", targetType=" + targetType);
        try {
            byte[] data = packetData.getData();
            PullNewResponse response = MessageNano.mergeFrom(new PullNewResponse(), data);
            List<KwaiMsg> parseMessages = parseMessages(packetData.getSubBiz(), targetId, targetType, response.messages);
            if (!parseMessages.isEmpty()) {
                MessageBiz.getInstance(packetData.getSubBiz()).saveMessages(parseMessages, true);
                return parseMessages;
            }
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        } catch (Exception e) {
            MyLog.e(e);
        }
        return null;
    }

    /**
     * Applies the same placeholder rule as the older-history path, but tracks no noMore flag and
     * leaves read status as convertToKwaiMsg set it.
     */
    private static List<KwaiMsg> parseMessages(String subBiz, String target, int targetType, ForwardMessage[] forwardMessageArr) {
        List<KwaiMsg> arrayList = new ArrayList<>();
        if (forwardMessageArr != null && forwardMessageArr.length > 0) {
            for (int i = 0; i < forwardMessageArr.length; i++) {
                KwaiMsg kwaiMsg = convertToKwaiMsg(subBiz, forwardMessageArr[i], target, targetType);
                if (kwaiMsg != null) {
                    if (CodeUtils.isCode100(kwaiMsg.getMsgType())) {
                        if (!(kwaiMsg.getPlaceHolder() == null || !kwaiMsg.getPlaceHolder().isValid() || kwaiMsg.getPlaceHolder().isZero())) {
                            MyLog.d("parse pullNew/AroundResponse of [" + i + "]:seq=" + kwaiMsg.getSeq());
                            arrayList.add(kwaiMsg);
                        }
                    } else {
                        arrayList.add(kwaiMsg);
                    }
                    kwaiMsg.setAccountType(0);
                }
            }
        }
        return arrayList;
    }

    /**
     * A message not sent by the current user is unread (1) only when its seq is above readSeq. Own
     * messages, and a null message, are left read or untouched. Example with readSeq 10: seq 10
     * gives 0, seq 11 gives 1. Missing user info counts as "not own".
     */
    public static void updateReadStatus(long readSeq, KwaiMsg kwaiMsg) {
        if (kwaiMsg != null) {
            if (KwaiSignalManager.getInstance().getClientUserInfo() == null || KwaiSignalManager.getInstance().getClientUserInfo().getUserId() == null || !KwaiSignalManager.getInstance().getClientUserInfo().getUserId().equals(kwaiMsg.getSender())) {
                if (kwaiMsg.getSeq() <= readSeq) {
                    kwaiMsg.setReadStatus(0);
                } else {
                    kwaiMsg.setReadStatus(1);
                }
            } else {
                kwaiMsg.setReadStatus(0);
            }
        }
    }

    /**
     * Type 0 parses target as a long uid, so a non-numeric target throws NumberFormatException.
     * Types 4 and 5 send it as strTarget, and any other type sets no target. minSeq is set only
     * when above -1, while count and maxSeq are always set.
     */
    public static final PullOldRequest buildPullRequest(long minSeq, long maxSeq, int count, String target, int targetType) {
        PullOldRequest pullOldRequest = new PullOldRequest();
        switch (targetType) {
            case 0:
                ReadTarget readTarget = new ReadTarget();
                readTarget.appId = KwaiSignalManager.getInstance().getClientAppInfo().getAppId();
                readTarget.uid = Long.parseLong(target);
                pullOldRequest.target = readTarget;
                break;
            case 4:
                pullOldRequest.strTarget = target;
                break;
            case 5:
                pullOldRequest.strTarget = target;
                break;
        }
        if (minSeq > -1) {
            pullOldRequest.minSeq = minSeq;
        }
        pullOldRequest.count = count;
        pullOldRequest.maxSeq = maxSeq;
        return pullOldRequest;
    }

    /**
     * Each call takes a new id from MessageBiz.generateId, so converting the same wire message
     * twice yields two ids. A null input returns null.
     */
    public static final KwaiMsg convertToKwaiMsg(String subBiz, ForwardMessage forwardMessage, String defaultTarget, int targetType) {
        if (forwardMessage != null) {
            KwaiMsg kwaiMsg = new KwaiMsg(MessageBiz.getInstance(subBiz).generateId());
            switch (targetType) {
                case 0:
                    String userId;
                    ReadTarget toUser = forwardMessage.toUser;
                    ReadTarget fromUser = forwardMessage.fromUser;
                    userId = KwaiSignalManager.getInstance().getClientUserInfo().getUserId();
                    // For type 0 the target is the other party. strTarget is used if non-empty and
                    // not the current user. Otherwise toUser is used unless it is missing,
                    // non-positive or the current user, in which case fromUser is used. Example:
                    // self "100", to 100, from 200 gives "200". With no usable uid only a warning
                    // is logged.
                    if (!TextUtils.isEmpty(forwardMessage.strTarget) && !TextUtils.equals(forwardMessage.strTarget, userId)) {
                        kwaiMsg.setTarget(forwardMessage.strTarget);
                    } else if (toUser == null || toUser.uid <= 0 || TextUtils.equals(String.valueOf(toUser.uid), userId)) {
                        if (forwardMessage.fromUser != null && forwardMessage.fromUser.uid > 0) {
                            kwaiMsg.setTarget(String.valueOf(fromUser.uid));
                        } else {
                            MyLog.w("MessagePb to=" + toUser + ", from=" + fromUser + ", strTarget=" + forwardMessage.strTarget);
                        }
                    } else {
                        kwaiMsg.setTarget(String.valueOf(toUser.uid));
                    }
                    if (fromUser != null) {
                        kwaiMsg.setSender(String.valueOf(fromUser.uid));
                        break;
                    }
                    break;
                case 4:
                    kwaiMsg.setTarget(forwardMessage.strTarget);
                    if (forwardMessage.fromUser != null) {
                        kwaiMsg.setSender(String.valueOf(forwardMessage.fromUser.uid));
                    }
                    break;
                case 5:
                    kwaiMsg.setTarget(forwardMessage.strTarget);
                    if (forwardMessage.fromUser != null) {
                        kwaiMsg.setSender(String.valueOf(forwardMessage.fromUser.uid));
                    }
                    break;
            }
            kwaiMsg.setTargetType(targetType);
            kwaiMsg.setSeq(forwardMessage.seqId);
            kwaiMsg.setClientSeq(forwardMessage.clientSeqId);
            kwaiMsg.setSentTime(forwardMessage.timestamp);
            kwaiMsg.setOutboundStatus(0);
            kwaiMsg.setMsgType(forwardMessage.contentType);
            kwaiMsg.setReadStatus(0);
            kwaiMsg.setUnknownTips(forwardMessage.unknownTips);
            // The local sort seq keeps the wire seqId even when a placeholder later replaces seq.
            kwaiMsg.setLocalSortSeq(forwardMessage.seqId);
            kwaiMsg.setPriority(forwardMessage.priority);
            kwaiMsg.setCategoryId(forwardMessage.categoryId);
            if (forwardMessage.reminder != null) {
                KwaiReminder kwaiReminder = new KwaiReminder();
                // The default target has not been applied yet here, so conversationId falls back
                // to defaultTarget itself.
                for (RemindInfo remindInfo : forwardMessage.reminder.remindInfos) {
                    KwaiRemindBody kwaiRemindBody = new KwaiRemindBody();
                    kwaiRemindBody.type = remindInfo.type;
                    kwaiRemindBody.msgId = forwardMessage.seqId;
                    kwaiRemindBody.targetId = String.valueOf(remindInfo.targetId);
                    kwaiRemindBody.startIndex = remindInfo.startIndex;
                    kwaiRemindBody.length = remindInfo.length;
                    kwaiRemindBody.targetName = remindInfo.targetName;
                    kwaiRemindBody.conversationId = TextUtils.isEmpty(kwaiMsg.getTarget()) ? defaultTarget : kwaiMsg.getTarget();
                    kwaiRemindBody.conversationType = targetType;
                    kwaiReminder.remindBodies.add(kwaiRemindBody);
                }
                kwaiMsg.setReminders(kwaiReminder);
            }
            if (forwardMessage.extra != null) {
                kwaiMsg.setExtra(forwardMessage.extra);
            }
            if (forwardMessage.content != null) {
                kwaiMsg.setContentBytes(forwardMessage.content);
            }
            // For placeholder messages seq becomes the parsed range's maxSeq. Types for which
            // isCodeInRange100To199 holds get a one-seq range at their own seq.
            if (CodeUtils.isCode100(kwaiMsg.getMsgType())) {
                kwaiMsg.setPlaceHolder(parsePlaceHolder(forwardMessage.content));
                if (kwaiMsg.getPlaceHolder() != null) {
                    kwaiMsg.setSeq(kwaiMsg.getPlaceHolder().getMaxSeq());
                }
            } else if (CodeUtils.isCodeInRange100To199(kwaiMsg.getMsgType())) {
                kwaiMsg.setPlaceHolder(new SeqRange(kwaiMsg.getSeq(), kwaiMsg.getSeq()));
            }
            if (CodeUtils.isCode100(kwaiMsg.getMsgType())) {
                // This fixed sender string overrides the sender set per type above.
                kwaiMsg.setSender("-9527");
            }
            kwaiMsg.setText(forwardMessage.text);
            // The default target is applied last, after every source above left it empty.
            if (TextUtils.isEmpty(kwaiMsg.getTarget())) {
                kwaiMsg.setTarget(defaultTarget);
            }
            // Wire booleans are stored as ints; notImpactUnread true gives impactUnread 0.
            if (forwardMessage.notImpactUnread) {
                kwaiMsg.setImpactUnread(0);
            } else {
                kwaiMsg.setImpactUnread(1);
            }
            if (forwardMessage.receiptRequired) {
                kwaiMsg.setReceiptRequired(1);
            } else {
                kwaiMsg.setReceiptRequired(0);
            }
            kwaiMsg.setAccountType(forwardMessage.accountType);
            kwaiMsg.setNotCreateSession(forwardMessage.notCreateSession);
            return kwaiMsg;
        } else {
            return null;
        }
    }

    /**
     * Returns null for null content or bytes that fail to parse, otherwise a SeqRange with the
     * placeholder's minSeq and maxSeq.
     */
    private static SeqRange parsePlaceHolder(byte[] content) {
        if (content != null) {
            try {
                PlaceHolderContent placeHolder = MessageNano.mergeFrom(new PlaceHolderContent(), content);
                if (placeHolder != null) {
                    SeqRange seqRange = new SeqRange();
                    seqRange.minSeq = placeHolder.minSeq;
                    seqRange.maxSeq = placeHolder.maxSeq;
                    return seqRange;
                }
            } catch (InvalidProtocolBufferNanoException e) {
                MyLog.e(e);
            }
        }
        return null;
    }
}
