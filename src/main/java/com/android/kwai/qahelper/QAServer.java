/*
 * Defines a Binder IPC contract for three click notifications. Stub.asInterface gives callers
 * either the local object or a Proxy2. The proxy writes an interface token, a transaction code and
 * arguments into a Parcel. The server-side Stub.onTransact checks the token, reads the arguments
 * in the same order and calls the matching abstract method. The descriptor string and the codes
 * must match on both sides.
 */
package com.android.kwai.qahelper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface QAServer extends IInterface {
    void notifyClickWithData(String action) throws RemoteException;

    void notifyClick() throws RemoteException;

    void notifyLongClick() throws RemoteException;

    /**
     * Server base class: a concrete subclass implements the three notify methods and is itself the
     * Binder that receives transactions.
     */
    abstract class Stub extends Binder implements QAServer {
        /**
         * Codes are wire format shared with Proxy2; changing one on only one side sends calls to
         * the wrong method or to the default branch.
         */
        static final int TRANSACTION_notifyClickWithData = 1;
        static final int TRANSACTION_notifyClick = 2;
        static final int TRANSACTION_notifyLongClick = 3;

        public Stub() {}

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements QAServer, and otherwise a Proxy2 that forwards calls across processes.
         */
        public static QAServer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.android.kwai.qahelper.IQAServer");
                if (localInterface != null && localInterface instanceof QAServer) {
                    return (QAServer) localInterface;
                } else {
                    return new Stub.Proxy2(binder);
                }
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.android.kwai.qahelper.IQAServer");
                    return true;
                case TRANSACTION_notifyClickWithData: {
                    // Throws when the Parcel's token is not this descriptor, so parcels written
                    // for another interface are not read here.
                    data.enforceInterface("com.android.kwai.qahelper.IQAServer");
                    String value = data.readString();
                    this.notifyClickWithData(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyClick: {
                    data.enforceInterface("com.android.kwai.qahelper.IQAServer");
                    this.notifyClick();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyLongClick: {
                    data.enforceInterface("com.android.kwai.qahelper.IQAServer");
                    this.notifyLongClick();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder's default handling, which covers the framework's
                    // own codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side proxy: each method writes the token and arguments in the order onTransact
         * reads them, and makes a blocking transaction with flags 0. It then rethrows any
         * exception the server recorded in the reply.
         */
        static final class Proxy2 implements QAServer {
            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void notifyClickWithData(String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.android.kwai.qahelper.IQAServer");
                    request.writeString(data);
                    this.remote.transact(TRANSACTION_notifyClickWithData, request, reply, 0);
                    // Rethrows an exception the server side wrote into the reply; on success it
                    // only consumes the no-exception header.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool through obtain, so they are returned in
                    // finally even when transact throws.
                    reply.recycle();
                    request.recycle();
                }

            }

            @Override
            public final void notifyClick() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.android.kwai.qahelper.IQAServer");
                    this.remote.transact(TRANSACTION_notifyClick, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }

            @Override
            public final void notifyLongClick() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.android.kwai.qahelper.IQAServer");
                    this.remote.transact(TRANSACTION_notifyLongClick, request, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }
        }
    }
}
