package com.kwai.imsdk;

/**
 * Listener told when a sync starts and, through onFinish, given its SyncResult.
 */
public interface SyncListener {
    void onStart();

    void onFinish(SyncResult result);
}
