/*
 * Holds one connection option: the host name, the URL as given, the URL with the host swapped for
 * a resolved IP, and that IP's resolver record, which is null for unresolved fallbacks. Equality
 * depends only on resolvedUrl, and ordering only on the address's latency.
 */
package com.kwai.video.ksvodplayerkit.host;

import com.kwai.video.smartdns.ResolvedIp;

import java.util.Map;

public final class HostCandidate implements Comparable {
    public final ResolvedIp address;
    public final String host;
    public final Map<String, String> headers;
    public String originalUrl;
    public final String resolvedUrl;

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HostCandidate)) {
            return false;
        }
        String url = this.resolvedUrl;
        if (url != null) {
            return url.equals(((HostCandidate) obj).resolvedUrl);
        }
        if (((HostCandidate) obj).resolvedUrl == null) {
            return true;
        }
        return false;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        // The cast throws ClassCastException when compared with anything other than a
        // HostCandidate.
        HostCandidate hostCandidate = (HostCandidate) obj;
        // A candidate without an address compares equal to any other; otherwise lower latency
        // sorts first, for example 30 against 80 gives -50.
        if (this.address == null || hostCandidate.address == null) {
            return 0;
        }
        return (int) (this.address.getLatency() - hostCandidate.address.getLatency());
    }

    public HostCandidate(String host, String originalUrl, String resolvedUrl, ResolvedIp address) {
        this.host = host;
        this.resolvedUrl = resolvedUrl;
        this.address = address;
        this.originalUrl = originalUrl;
        // headers is always null when built through this constructor.
        this.headers = null;
    }
}
