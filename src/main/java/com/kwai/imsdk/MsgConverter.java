/*
 * Single-method interface that converts a KwaiMessage into a KwaiMsg.
 */
package com.kwai.imsdk;

import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.msg.KwaiMsg;

public interface MsgConverter {
    KwaiMsg convert(KwaiMessage message);
}
