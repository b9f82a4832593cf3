/*
 * Declares an abstract type with four abstract operations, one of which can throw RemoteException,
 * and a static factory a(Context) that returns a new a_3 holding the given Context.
 */
package com.android.installreferrer.a;

import android.content.Context;
import android.os.RemoteException;

public abstract class a_2 {

    public abstract void a(c listener);

    public abstract boolean a();

    public abstract void b();

    public abstract d c() throws RemoteException;

    public static a_3 a(Context context) {
        return new a_3(context);
    }

    public static final class a_3 {
        public final Context a;

        private a_3(Context context) {
            this.a = context;
        }
    }
}
