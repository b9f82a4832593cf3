package com.kwai.imsdk.internal.client;

/**
 * Marker interface.
 */
public interface ClientTagMarker {
}
