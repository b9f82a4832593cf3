/*
 * Plain Java form of ISendPacketCallback: a response packet, or an error code with a message,
 * without RemoteException.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.data.PacketData;

/**
 * Gets the answer to one sent packet, or its failure.
 */
public interface SendPacketListener {
    void onResponse(PacketData packetData);

    void onFailed(int errorCode, String errorMsg);
}
