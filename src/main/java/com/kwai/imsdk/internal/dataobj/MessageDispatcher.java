package com.kwai.imsdk.internal.dataobj;

import com.kuaishou.im.proto.basic.ReadTarget;
import com.kuaishou.proto.basic.config.option.RequestOptions;
import com.kuaishou.proto.im.message.MessageRequest;

/**
 * Gets a pass-through message: its request, the user it is for, the delivery attempt and the
 * request options.
 */
public interface MessageDispatcher {
    void onDispatch(MessageRequest receipt, ReadTarget target, int ver, RequestOptions readCounter);
}
