/*
 * Plain Java listener with the same onReceive shape as IPacketReceiveCallback, without binder
 * types or RemoteException.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;

/**
 * Gets the packets the link receives without a waiting request.
 */
public interface PacketReceiveListener {
    void onReceive(List<PacketData> packetDataList);
}
