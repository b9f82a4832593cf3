/*
 * Adapter from MsgContentConverter to KwaiMsgConverter.convert, so a null content gives null and
 * an unknown type gives an UnsupportedMsg.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.internal.db.MsgContent;
import com.kwai.imsdk.msg.KwaiMsg;

/**
 * Rebuilds the last content as the message class of its type.
 */
public final class DefaultMsgContentConverter implements MsgContentConverter {
    @Override
    public KwaiMsg convert(MsgContent content) {
        return KwaiMsgConverter.convert(content);
    }
}
