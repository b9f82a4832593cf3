/*
 * Callback contract for connection errors, sync notifications and an optional reset hook.
 */
package com.kwai.imsdk;

public interface ConnectionListener {

    void onError(int connectionState);

    void onMessage(SyncListener syncListener);

    default void onReset() {
    }
}
