/*
 * Handles one pushed message: decodes and converts it, then applies the target's stored read seq.
 * When its seq is past the known max, it calls the message manager's auto-pull with the new seq
 * and the old max before raising and persisting the max seq. The message is then saved, exceptions
 * are logged, and the elapsed time is logged either way.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.biz.MessageBiz;
import com.kwai.imsdk.internal.data.MsgSeqInfo;
import com.kwai.imsdk.internal.message.MessageManager;
import com.kwai.imsdk.internal.message.MessageUtils;
import com.kwai.imsdk.internal.message.MsgSeqCache;
import com.kwai.imsdk.msg.KwaiMsg;
import com.kuaishou.im.proto.message.ForwardMessage;

final class PushMsgProcessor extends PacketProcessor {
    public final PushMsgProcessor setTargetType(int targetType) {
        this.targetType = targetType;
        return this;
    }

    @Override
    public final void process() {
        final byte[] data = packet.getData();
        final int targetType = this.targetType;
        final long time = System.currentTimeMillis();
        MyLog.v("processPushMsg data.length=" + data.length + ", targetType=" + targetType);
        try {
            final ForwardMessage forwardMessage = MessageNano.mergeFrom(new ForwardMessage(), data);
            final KwaiMsg msg = MessageUtils.convertToKwaiMsg(subBiz, forwardMessage, "", targetType);
            if (msg != null) {
                MyLog.v("processPushMsg seq=" + msg.getSeq() + ", clientSeq=" + msg.getClientSeq() + ",id=" + msg.getId());
                MsgSeqInfo info = MsgSeqCache.getInstance(subBiz).getMsgSeqInfo(msg.getTarget(), targetType);
                // A target with no stored info gets a fresh one, so the read status and max seq
                // steps below still run.
                if (info == null) info = new MsgSeqInfo(msg.getTarget(), targetType);

                // 更新本地消息状态
                MessageUtils.updateReadStatus(info.getReadSeq(), msg);

                // E.g. with a stored max of 10 and a pushed seq of 15, the manager is called with
                // 15 and 10, and then the max becomes 15 and is saved; a seq of 10 or below leaves
                // the info untouched.
                if (info.getMaxSeq() < msg.getSeq()) {
                    MessageManager.getInstance(subBiz).autoPullOldMessages(msg.getSeq(),
                            info.getMaxSeq(), msg.getTarget(), targetType, 1);
                    info.setMaxSeq(msg.getSeq());
                    MsgSeqCache.getInstance(subBiz).putMsgSeqInfo(info);
                }

                // 存储消息
                MessageBiz.getInstance(subBiz).saveMessage(msg);
            }
            MyLog.v("processPushMsg end without exception.");
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        } catch (Exception e) {
            MyLog.e(e);
        }
        MyLog.v("processPushMsg cost(ms): " + (System.currentTimeMillis() - time));
    }
}
