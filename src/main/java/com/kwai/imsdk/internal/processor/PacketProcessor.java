/*
 * Base for packet handlers; setPacket must run before process, because it fills in the packet and
 * the subBiz read from it.
 */
package com.kwai.imsdk.internal.processor;

import com.kwai.chat.kwailink.data.PacketData;

public abstract class PacketProcessor {
    protected int targetType;
    protected String subBiz;

    PacketData packet;

    public final PacketProcessor setPacket(PacketData packet) {
        this.packet = packet;
        this.subBiz = packet.getSubBiz();
        return this;
    }

    public abstract void process();
}
