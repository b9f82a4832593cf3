/*
 * Callback contract through which the link service reports connection, token, login and app-id
 * events to the client, which registers an instance through IService.setLinkEventCallBack.
 * Implementations extend Stub, whose constructor ties the object to its descriptor so that
 * asInterface can find it again from an IBinder.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Link state events: connect state (0 none, 1 connecting, 2 connected), token and login events.
 * Only in-process binders are served: the link service runs in the app's process here, so
 * asInterface hands back the local object and there is no remote proxy.
 */
public interface ILinkEventCallback extends IInterface {
    void onLinkEventGetServiceToken() throws RemoteException;

    void onLinkEventInvalidPacket() throws RemoteException;

    /**
     * Both values use the state numbers above, so 1 then 2 means a connection has just completed.
     */
    void onLinkEventConnectStateChanged(int preState, int currentState) throws RemoteException;

    void onLinkEventInvalidServiceToken() throws RemoteException;

    void onLinkEventRelogin(int code, String reasonMessage) throws RemoteException;

    void onLinkEventIgnoreActionDueToLogoff() throws RemoteException;

    void onLinkEventAppIdUpdated(int appId) throws RemoteException;

    /**
     * Local binder base of the implementations.
     */
    abstract class Stub extends Binder implements ILinkEventCallback {
        private static final String DESCRIPTOR = "com.kwai.chat.kwailink.ILinkEventCallback";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface return
            // this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static ILinkEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A binder that holds a different interface, or none locally, gives null rather than a
            // failed cast.
            return local instanceof ILinkEventCallback ? (ILinkEventCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
