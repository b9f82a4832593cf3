/*
 * Wraps a Bundle and returns its "install_referrer" string, or null when that key is absent.
 */
package com.android.installreferrer.a;

import android.os.Bundle;

public final class d {
    public final Bundle a;

    public d(Bundle bundle) {
        this.a = bundle;
    }

    public final String a() {
        return a.getString("install_referrer");
    }
}
