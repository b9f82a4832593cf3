/*
 * Delivers the outcome of one send to a single SendPacketListener. A failure is forwarded as it
 * arrives. A response goes straight to the listener unless FragmentPacketAssembly.needAssembly
 * marks it, in which case assemblyData is given the listener to deliver to.
 */
package com.kwai.chat.kwailink.client.internal;

import com.kwai.chat.kwailink.ISendPacketCallback;
import com.kwai.chat.kwailink.client.FragmentPacketAssembly;
import com.kwai.chat.kwailink.client.SendPacketListener;
import com.kwai.chat.kwailink.data.PacketData;

public class ClientSendPacketCallback extends ISendPacketCallback.Stub
{
    private SendPacketListener mListener;

    public ClientSendPacketCallback(SendPacketListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onResponse(PacketData packetData)
    {
        // With a null listener, both callbacks do nothing.
        if (mListener != null)
        {
            if (FragmentPacketAssembly.needAssembly(packetData))
            {
                // The listener is not called here; for marked packets, delivery is left to
                // assemblyData.
                FragmentPacketAssembly.assemblyData(packetData, mListener);
            }
            else
            {
                mListener.onResponse(packetData);
            }
        }
    }

    @Override
    public void onFailed(int errorCode, String errorMsg)
    {
        if (mListener != null)
        {
            mListener.onFailed(errorCode, errorMsg);
        }
    }
}
