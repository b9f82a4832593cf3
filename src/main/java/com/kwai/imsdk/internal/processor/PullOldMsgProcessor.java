/*
 * Handles a response to a pull of older messages. It decodes the batch, converts each message for
 * the configured target type, stamps read state, and saves the kept messages in one call. Sequence
 * info is looked up once, and its read seq is applied to every message in the batch. Parse and
 * other exceptions are logged, and the elapsed time is logged either way.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.common.CodeUtils;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.message.MessageUtils;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kuaishou.im.proto.message.ForwardMessage;
import com.kuaishou.protobuf.im.message.PullOldResponse;

import java.util.ArrayList;
import java.util.List;

final class PullOldMsgProcessor extends PacketProcessor {
    public final PullOldMsgProcessor setTargetType(int targetType) {
        this.targetType = targetType;
        return this;
    }

    @Override
    public final void process() {
        final long time = System.currentTimeMillis();
        final byte[] data = packet.getData();
        MyLog.v("start processPullOldMsg data.length=" + (data == null ? 0 : data.length) + ", time=" + time);
        try {
            // 拉取消息
            final ForwardMessage[] messages = PullOldResponse.parseFrom(data).messages;
            final List<KwaiMsg> msgList = new ArrayList<>();

            if ((messages != null) && (messages.length > 0)) {
                // Only the first message's target is looked up, so every message in the batch is
                // stamped with that one target's read seq.
                final MsgSeqInfo info = MsgSeqCache.getInstance(subBiz).getMsgSeqInfo(messages[0].strTarget, targetType);

                for (int i = 0; i < messages.length; i++) {
                    final KwaiMsg msg = MessageUtils.convertToKwaiMsg(subBiz, messages[i], "", targetType);
                    if (msg == null) continue;
                    
                    // Code-100 messages are kept only when their placeholder is valid and
                    // non-zero; all other messages are kept as they are.
                    if (CodeUtils.isCode100(msg.getMsgType())) {
                        if (msg.getPlaceHolder() != null && msg.getPlaceHolder().isValid() && !msg.getPlaceHolder().isZero()) {
                            msgList.add(msg);
                        }
                    } else {
                        msgList.add(msg);
                    }

                    // Every pulled message starts with read status 0 and ends with account type 0.
                    msg.setReadStatus(0);
                    msg.setAccountType(0);

                    // The list holds these same objects, so the resets above and this adjustment
                    // reach the saved messages even after the add. Without stored info, every
                    // message keeps read status 0.
                    if (info != null) {
                        MessageUtils.updateReadStatus(info.getReadSeq(), msg);
                    }
                    if (messages[i] != null) {
                        MyLog.i("pullOldMsg of:[" + i + "]", "seqId:" + messages[i].seqId + ", contentType:" + messages[i].contentType);
                    }
                }
            }

            if (!msgList.isEmpty()) {
                MyLog.v("start processPullOldMsgEnd target=" + msgList.get(0).getTarget() + " size " + msgList.size());
                // Saved as one batch with the flag set to true; nothing is saved when every
                // message was dropped.
                MessageBiz.getInstance(subBiz).saveMessages(msgList, true);
            }

        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        } catch (Exception e) {
            MyLog.e(e);
        }
        MyLog.v("processPullOldMsg cost(ms): " + (System.currentTimeMillis() - time));
    }
}
