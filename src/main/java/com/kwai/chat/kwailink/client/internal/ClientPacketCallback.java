/*
 * Receives batches of packets through IPacketReceiveCallback and gives each registered
 * PacketReceiveListener a list built for it by FragmentPacketAssembly.filterAssemblyData.
 * Registration and delivery lock the same set, as in the link event callback.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.IPacketReceiveCallback;
import com.kwai.chat.kwailink.client.FragmentPacketAssembly;
import com.kwai.chat.kwailink.client.PacketReceiveListener;
import com.kwai.chat.kwailink.data.PacketData;

import java.util.HashSet;
import java.util.List;

public class ClientPacketCallback extends IPacketReceiveCallback.Stub
{
    private final HashSet<PacketReceiveListener> mSet = new HashSet<>();

    public ClientPacketCallback(PacketReceiveListener listener)
    {
        addListener(listener);
    }

    public void addListener(PacketReceiveListener listener)
    {
        if (listener != null)
        {
            synchronized (mSet)
            {
                mSet.add(listener);
            }
        }
    }

    @Override
    public void onReceive(List<PacketData> packetDataList)
    {
        // A null or empty batch returns before the lock is taken, so listeners are never called
        // with nothing.
        if (packetDataList == null || packetDataList.isEmpty())
        {
            return;
        }
        synchronized (mSet)
        {
            for (PacketReceiveListener listener : mSet)
            {
                // The filter runs once per listener and is given that listener, so listeners don't
                // share a single filtered result.
                listener.onReceive(FragmentPacketAssembly.filterAssemblyData(packetDataList, listener));
            }
        }
    }
}
