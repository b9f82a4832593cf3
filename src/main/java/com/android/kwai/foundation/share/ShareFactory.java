/*
 * Entry point that hands out a provider backed by the platform share chooser, bound to the given
 * context; each call builds a new provider.
 */
package com.android.kwai.foundation.share;

import android.content.Context;

import com.android.kwai.foundation.share.impl.SystemShareProvider;

public final class ShareFactory {

    public static ShareProvider create(Context context) {
        return new SystemShareProvider(context);
    }
}
