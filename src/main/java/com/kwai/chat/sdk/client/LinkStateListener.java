/*
 * Callbacks reporting when a link becomes ready, closes, or fails.
 */
package com.kwai.chat.sdk.client;

public interface LinkStateListener {

    void onLinkReady();

    void onLinkClosed();

    void onLinkFailed();
}
