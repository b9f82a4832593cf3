/*
 * One callback with no arguments, carrying no data about the created service.
 */
package com.kwai.chat.kwailink.client;

/**
 * Told when the link service has been created.
 */
public interface ServiceCreatedListener {
    void onServiceCreated();
}
