package xyz.fenverio.lolita.framework.net.dns;

import android.content.Context;
import android.os.SystemClock;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the address each host last resolved to for a minute, so the RPC and image clients don't
 * ask the system resolver on every connection. null means "use the system DNS".
 */
public final class DnsResolver {
    private static final long TTL_MS = 60_000L;
    private static DnsResolver instance;

    private final Map<String, DnsResult> cache = new HashMap<>();

    private DnsResolver() {
    }

    public static synchronized DnsResolver getInstance(Context context) {
        if (instance == null) {
            instance = new DnsResolver();
        }
        return instance;
    }

    public synchronized DnsResult resolve(String host) {
        DnsResult cached = cache.get(host);
        if (cached != null && SystemClock.elapsedRealtime() - cached.resolvedAt < TTL_MS) {
            return cached;
        }
        try {
            DnsResult result = new DnsResult(InetAddress.getByName(host).getHostAddress(),
                    SystemClock.elapsedRealtime());
            cache.put(host, result);
            return result;
        } catch (Exception e) {
            cache.remove(host);
            return null;
        }
    }

    public static final class DnsResult {
        public final String address;
        final long resolvedAt;

        DnsResult(String address, long resolvedAt) {
            this.address = address;
            this.resolvedAt = resolvedAt;
        }
    }
}
