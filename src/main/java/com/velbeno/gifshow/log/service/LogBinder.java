/*
 * Defines the one call LogManager uses to pass events to LogService, plus a stub that registers
 * itself under DESCRIPTOR in its constructor so that asInterface can find it again through
 * queryLocalInterface.
 */
package com.velbeno.gifshow.log.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of LogService: pushLog hands over one encoded LogEvent. LogService runs in the
 * app's process, so asInterface returns the service's own stub.
 */
public interface LogBinder extends IInterface {

    void pushLog(boolean realTime, byte[] log) throws RemoteException;

    abstract class LogBinderStub extends Binder implements LogBinder {
        /**
         * attachInterface and queryLocalInterface must use this same string; with different
         * strings asInterface returns null even inside one process.
         */
        static final String DESCRIPTOR = "com.velbeno.gifshow.log.service.LogBinder";

        public LogBinderStub() {
            // Registering here is what makes queryLocalInterface return this very stub object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder or one from another process; LogManager then sends by intent.
         */
        public static LogBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A proxy to another process yields null here, and the instanceof check turns anything
            // registered under this descriptor that is not a LogBinder into null as well.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof LogBinder ? (LogBinder) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
