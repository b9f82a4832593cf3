/*
 * Callback contract for notifier pushes, registered through IService.setPushNotifierCallBack. The
 * payload arrives as raw JSON text, and Stub supplies the local binder lookup.
 */
package com.kwai.chat.kwailink;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Notifier data (a JSON text) pushed by the link.
 * Only in-process binders are served: the link service runs in the app's process here, so
 * asInterface hands back the local object and there is no remote proxy.
 */
public interface IPushNotifierCallback extends IInterface {
    void onPushNotifier(String jsonText) throws RemoteException;

    /**
     * Local binder base of the implementations.
     */
    abstract class Stub extends Binder implements IPushNotifierCallback {
        private static final String DESCRIPTOR = "com.kwai.chat.kwailink.IPushNotifierCallback";

        public Stub() {
            // This is the same registration the other callbacks use, and asInterface depends on
            // it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushNotifierCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // A non-matching or non-local binder yields null instead of throwing.
            return local instanceof IPushNotifierCallback ? (IPushNotifierCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
