/*
 * Decodes a channel info packet and, when it carries a send status, posts a SendStatusHolder with
 * that status and the session on the default EventBus, named with the packet's subBiz. Empty data
 * is ignored and a malformed body is only logged.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.model.BaseHolder;
import com.kwai.imsdk.internal.model.SendStatusHolder;
import com.kuaishou.proto.basic.channel.info.ChannelInfoProto.Body;

import org.greenrobot.eventbus.EventBus;

final class ChannelBasicInfoProcessor extends PacketProcessor {
    @Override
    public final void process() {
        final byte[] data = packet.getData();
        if (data == null || data.length <= 0) {
            return;
        }
        final long time = System.currentTimeMillis();
        MyLog.v("start processChannelBasicInfoMsg data.length=" + data.length + ", time=" + time);
        try {
            final Body body = MessageNano.mergeFrom(new Body(), data);
            // Packets without a send status post nothing.
            if (body != null && body.sendStatus != null) {
                final BaseHolder holder = new SendStatusHolder(body.sendStatus, body.session);
                holder.name = subBiz;
                EventBus.getDefault().post(holder);
            }
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        }
    }
}
