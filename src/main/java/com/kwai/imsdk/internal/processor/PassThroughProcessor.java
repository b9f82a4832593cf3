/*
 * Decodes a pass-through packet in two layers, first the outer message and then its embedded
 * payload bytes. It posts a RequestContext built from the outer request, response and options plus
 * the payload's attempt value. Empty data is ignored, and a parse failure in either layer is
 * logged.
 */
package com.kwai.imsdk.internal.processor;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.chat.components.mylogger.MyLog;
import com.kwai.imsdk.internal.model.RequestContext;
import com.kuaishou.proto.basic.passthrough.payload.PassThroughMessage;
import com.kuaishou.proto.basic.passthrough.payload.PassThroughPayload;

import org.greenrobot.eventbus.EventBus;

final class PassThroughProcessor extends PacketProcessor {
    @Override
    public final void process() {
        final byte[] data = packet.getData();
        if (data == null || data.length <= 0) {
            return;
        }

        MyLog.v("processPassThroughMsg data.length=" + data.length + "");
        try {
            final PassThroughMessage message = MessageNano.mergeFrom(new PassThroughMessage(), data);
            if (message != null) {
                final byte[] payloadBytes = message.payload;
                // The embedded payload needs its own decode because the outer message keeps it as
                // raw bytes.
                final PassThroughPayload payload = MessageNano.mergeFrom(new PassThroughPayload(), payloadBytes);
                EventBus.getDefault().post(new RequestContext(message.request, message.response, payload.attempt, message.options));
            }
        } catch (InvalidProtocolBufferNanoException e) {
            MyLog.e(e);
        }
    }
}
