/*
 * Stateless IPv4 formatting helper.
 */
package com.kwai.chat.sdk.utils;

/**
 * IPv4 helpers.
 */
public final class IpUtils {
    private IpUtils() {
    }

    /**
     * The dotted form of an IPv4 address whose first octet is the lowest byte of ip.
     */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
