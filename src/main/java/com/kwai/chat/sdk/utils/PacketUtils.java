/*
 * Static holder for PacketParams, a mutable bag of subBiz, command and payload with no validation.
 */
package com.kwai.chat.sdk.utils;

/**
 * Packet building helpers.
 */
public final class PacketUtils {
    private PacketUtils() {
    }

    /**
     * The parts of a packet to send.
     */
    public static final class PacketParams {
        public String subBiz;
        public String command;
        public byte[] data;
    }
}
