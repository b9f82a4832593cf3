/*
 * Single-method hook that rebuilds a KwaiMsg from a MsgContent row.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.internal.db.MsgContent;
import com.kwai.imsdk.msg.KwaiMsg;

/**
 * Turns a conversation's stored last content back into a message.
 */
public interface MsgContentConverter {
    KwaiMsg convert(MsgContent content);
}
