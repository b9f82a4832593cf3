/*
 * Binds a stored context to new SystemShareBuilder instances. The requested Type is passed through
 * unchanged, and it later decides which sharer runs when share is called.
 */
package com.android.kwai.foundation.share.impl.system.sharer;

import android.content.Context;

import com.android.kwai.foundation.share.ISystemType;
import com.android.kwai.foundation.share.ShareBuilder;

/**
 * 系统分享
 */
public final class SystemShareType implements ISystemType {

    private Context context;

    public SystemShareType(Context context) {
        this.context = context;
    }

    @Override
    public final ShareBuilder createBuilder(Type type) {
        return new SystemShareBuilder(context, type);
    }

}
