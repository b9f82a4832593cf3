/*
 * One callback with no arguments, so the event carries no data about the service.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when the client has bound the link service.
 */
public interface KwaiLinkServiceConnectedListener {
    void onKwaiLinkServiceConnected();
}
