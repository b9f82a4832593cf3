package com.kwai.imsdk;

/**
 * Listener told when a sync starts and, through onFinish, given its ConnectInfo.
 */
public interface SyncListener {
    void onStart();

    void onFinish(ConnectInfo result);
}
