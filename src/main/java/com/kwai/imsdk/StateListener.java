package com.kwai.imsdk;

/**
 * No default methods, so every implementation must supply all three hooks.
 */
public interface StateListener {

    void start();

    void stop();

    void release();

    /**
     * The session list sync has finished, whether it succeeded or not.
     */
    default void onSessionSyncFinished() {
    }

}
