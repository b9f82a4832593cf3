/*
 * Holds the two values as given, with no checks.
 */
package com.kwai.video.smartdns;

/**
 * Stand-in for the native smart-DNS library's resolved address: an IP and how long resolving it
 * took, in milliseconds.
 */
public class ResolvedIp {
    private final String ip;
    private final long latency;

    public ResolvedIp(String ip, long latency) {
        this.ip = ip;
        this.latency = latency;
    }

    public String getIp() {
        return ip;
    }

    public long getLatency() {
        return latency;
    }
}
