/*
 * Callback with two hooks: one gets an array of names, the other a send status and session info.
 */
package com.kwai.imsdk.internal.dataobj;

import com.kuaishou.proto.basic.common.status.StatusProto;

public interface MessageCallback {
    void onNames(String[] names);

    void onPacket(StatusProto.SendStatus packet, StatusProto.SessionInfo response);
}
