package com.kwai.imsdk.internal.dataobj;

import com.kuaishou.protocol.core.link.packet.PacketData;

/**
 * Callback for a list of names and for a packet paired with its response.
 */
public interface MessageCallback {
    void onNames(String[] names);

    void onPacket(PacketData.Packet packet, PacketData.PacketResponse response);
}
