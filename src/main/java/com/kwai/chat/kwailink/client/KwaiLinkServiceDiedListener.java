/*
 * One callback with no arguments, so a listener learns only that the service died, not why.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when the bound link service died.
 */
public interface KwaiLinkServiceDiedListener {
    void onKwaiLinkServiceDied();
}
