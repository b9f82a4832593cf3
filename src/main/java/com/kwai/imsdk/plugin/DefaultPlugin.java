package com.kwai.imsdk.plugin;

import android.content.Context;

import com.kwai.imsdk.modules.DownloadLoader;

/**
 * The SDK's default download component. Resource downloads go through the app's own image
 * loading here, so there is nothing to set up.
 */
public final class DefaultPlugin implements DownloadLoader {
    @Override
    public void init(Context context) {
    }
}
