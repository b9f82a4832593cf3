/*
 * Per-send callback passed to IService.send, with one method for the response packet and one for a
 * failure code and message. Stub supplies the local binder plumbing.
 */
package com.kwai.chat.kwailink;

import com.kwai.chat.kwailink.data.PacketData;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The answer to one sent packet: the response packet, or a failure.
 * Only in-process binders are served: the link service runs in the app's process here, so
 * asInterface hands back the local object and there is no remote proxy.
 */
public interface ISendPacketCallback extends IInterface {
    void onResponse(PacketData packetData) throws RemoteException;

    void onFailed(int errorCode, String errorMsg) throws RemoteException;

    /**
     * Local binder base of the implementations.
     */
    abstract class Stub extends Binder implements ISendPacketCallback {
        private static final String DESCRIPTOR = "com.kwai.chat.kwailink.ISendPacketCallback";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface turn the binder back into this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISendPacketCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A non-matching or non-local binder yields null.
            return local instanceof ISendPacketCallback ? (ISendPacketCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
