/*
 * Callback contract for packets the link delivers outside a waiting send, registered through
 * IService.setPacketReceiveCallBack. Stub supplies the local binder plumbing, and asInterface
 * recovers an instance from an IBinder.
 */
package com.kwai.chat.kwailink;

import com.kwai.chat.kwailink.data.PacketData;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Packets the link receives without a request waiting for them: pushes and async answers.
 * Only in-process binders are served: the link service runs in the app's process here, so
 * asInterface hands back the local object and there is no remote proxy.
 */
public interface IPacketReceiveCallback extends IInterface {
    /**
     * A single call can carry several packets.
     */
    void onReceive(List<PacketData> packetDataList) throws RemoteException;

    /**
     * Local binder base of the implementations.
     */
    abstract class Stub extends Binder implements IPacketReceiveCallback {
        private static final String DESCRIPTOR = "com.kwai.chat.kwailink.IPacketReceiveCallback";

        public Stub() {
            // Registering under DESCRIPTOR is what lets asInterface find this object through
            // queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPacketReceiveCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder with another interface, or with no local object, yields null.
            return local instanceof IPacketReceiveCallback ? (IPacketReceiveCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
