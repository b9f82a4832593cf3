/*
 * resolve does not depend on init. A null or empty host, or a SecurityException, also gives an
 * empty list, and every address carries the same latency: the time of the whole lookup.
 */
package com.kwai.video.smartdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native smart-DNS library: resolves a host through the system resolver
 * (InetAddress) and reports each address with the time the lookup took. An unknown host gives an
 * empty list.
 */
public final class DnsResolver {
    private static final DnsResolver INSTANCE = new DnsResolver();
    private volatile Context context;

    private DnsResolver() {
    }

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext) {
        context = appContext != null ? appContext.getApplicationContext() : null;
    }

    public List<ResolvedIp> resolve(String host) {
        List<ResolvedIp> result = new ArrayList<>();
        if (host == null || host.isEmpty()) {
            return result;
        }
        long start = System.nanoTime();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            long latency = (System.nanoTime() - start) / 1_000_000L;
            for (InetAddress address : addresses) {
                result.add(new ResolvedIp(address.getHostAddress(), latency));
            }
        } catch (UnknownHostException | SecurityException e) {
            return result;
        }
        return result;
    }
}
