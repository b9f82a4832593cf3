package com.kwai.imsdk.internal.dataobj;

import com.kuaishou.protocol.core.session.counter.ReadCounter;
import com.kuaishou.protocol.im.ImMessage.ReadTarget;
import com.kuaishou.protocol.im.time.Timestamp;

/**
 * Single callback given a receipt timestamp, its read target, a version and a read counter.
 */
public interface MessageDispatcher {
    void onDispatch(Timestamp receipt, ReadTarget target, int ver, ReadCounter readCounter);
}
