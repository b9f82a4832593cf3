/*
 * Each library name goes straight to System.loadLibrary; the context kept by the constructor takes
 * no part in loading.
 */
package com.kwai.video.ksvodplayerkit;

import android.content.Context;

import com.kwai.cache.AwesomeCacheInitConfig;

/**
 * Stand-in for the native ksvodplayer SDK's library loader of the player core, under the name its
 * callers use: loads through System.loadLibrary.
 */
public final class h$2 implements AwesomeCacheInitConfig.SoLoader {
    private final Context context;

    public h$2(Context context) {
        this.context = context;
    }

    @Override
    public void loadLibrary(String libraryName) {
        System.loadLibrary(libraryName);
    }
}
