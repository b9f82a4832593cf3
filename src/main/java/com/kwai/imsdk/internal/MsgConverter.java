/*
 * Declares a test on MessageInfo and a factory that builds a KwaiMsg from a KwaiMessage.
 */
package com.kwai.imsdk.internal;

import com.kwai.imsdk.MessageInfo;
import com.kwai.imsdk.internal.dataobj.KwaiMessage;
import com.kwai.imsdk.msg.KwaiMsg;

public interface  MsgConverter {
    boolean matches(MessageInfo messageInfo);

    KwaiMsg createMsg(KwaiMessage kwaiMessage);
}
