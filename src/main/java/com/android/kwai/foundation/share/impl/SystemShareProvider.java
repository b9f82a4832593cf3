/*
 * Provider backed by the platform share chooser. It keeps the context it was built with and passes
 * it to a fresh SystemShareType on every getSystemType call, so no other state is shared between
 * the types it returns.
 */
package com.android.kwai.foundation.share.impl;

import android.content.Context;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareProvider;
import com.android.kwai.foundation.share.impl.system.sharer.SystemShareType;

public final class SystemShareProvider implements ShareProvider {

    private Context context;

    public SystemShareProvider(Context context) {
        this.context = context;
    }

    @Override
    public final ISystemType getSystemType() {
        return new SystemShareType(context);
    }
}
