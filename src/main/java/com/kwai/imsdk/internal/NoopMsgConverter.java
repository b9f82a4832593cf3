/*
 * MsgConverter whose matches always returns false. createMsg still works, wrapping any message in
 * the base KwaiMsg without type-specific parsing.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.msg.KwaiMsg;

/**
 * A converter that accepts no conversation and keeps messages as plain KwaiMsg.
 */
public final class NoopMsgConverter implements MsgConverter {
    @Override
    public boolean matches(MessageInfo messageInfo) {
        return false;
    }

    @Override
    public KwaiMsg createMsg(KwaiMessage kwaiMessage) {
        return new KwaiMsg(kwaiMessage);
    }
}
