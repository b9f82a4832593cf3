/*
 * Mirrors the seven events of ILinkEventCallback as a plain Java interface, without binder types
 * or RemoteException.
 */
package com.kwai.chat.kwailink.client;

/**
 * Gets the link's state events.
 */
public interface LinkEventListener {
    void onLinkEventGetServiceToken();

    void onLinkEventInvalidPacket();

    void onLinkEventConnectStateChanged(int oldState, int newState);

    void onLinkEventInvalidServiceToken();

    void onLinkEventRelogin(int reloginReason, String kickReason);

    void onLinkEventIgnoreActionDueToLogoff();

    void onLinkEventAppIdUpdated(int appId);
}
