/*
 * Builds a list of connection candidates for a set of media URLs by resolving each URL's host
 * through the shared DNS resolver and rewriting the URL with each returned IP. The constructor
 * resolves at once; callers then walk the list through currentIndex using current, currentHost and
 * isLastCandidate, and dnsResolved records whether any IP came back. When the player setting asks
 * for it, the list is sorted by measured latency.
 */
package com.kwai.video.ksvodplayerkit.host;

import android.content.Context;

import com.kwai.video.ksvodplayerkit.PlayerSettings;
import com.kwai.video.ksvodplayerkit.util.TextUtil;
import com.kwai.video.ksvodplayerkit.util.UrlUtil;
import com.kwai.video.smartdns.DnsResolver;
import com.kwai.video.smartdns.ResolvedIp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class CandidateHosts {
    private Context context;
    public List<HostCandidate> candidates;
    public boolean dnsResolved = false;
    public int currentIndex;
    public List<String> urls;

    public CandidateHosts(Context context, List<String> urls) {
        this.context = context;
        this.candidates = new ArrayList();
        this.urls = urls;
        this.dnsResolved = false;
        resolveHosts(this.urls);
    }

    public final void resolveHosts(List<String> urlList) {
        for (String url : urlList) {
            if (!TextUtil.isEmpty(url)) {
                List resolved = new ArrayList();
                String host = UrlUtil.getHost(url);
                // Counts addresses kept for this URL; it only advances when urlList has more than
                // one entry because the && below short-circuits, so a single URL keeps every
                // resolved address.
                int i = 0;
                Iterator<ResolvedIp> iterator = DnsResolver.getInstance().resolve(host).iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        ResolvedIp ip = iterator.next();
                        // String.replace swaps every occurrence of the host text, so the host
                        // repeated elsewhere in the URL is replaced too.
                        resolved.add(new HostCandidate(host, url, url.replace(host, ip.getIp()), ip));
                        this.dnsResolved = true;
                        // With several URLs, keep at most two addresses per host
                        if (urlList.size() > 1 && (i = i + 1) >= 2) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // If this host resolved to nothing and several URLs were given, every URL in the
                // list is added unchanged under this host with no address; a lone URL that fails
                // to resolve adds nothing, so candidates can end up empty.
                if (resolved.isEmpty() && urlList.size() > 1) {
                    for (String fallbackUrl : urlList) {
                        resolved.add(new HostCandidate(host, fallbackUrl, fallbackUrl, null));
                    }
                }
                // Appends, so calling resolveHosts again adds to the existing candidates instead
                // of replacing them.
                this.candidates.addAll(resolved);
            }
        }
        if (PlayerSettings.getInstance().sortCandidates) {
            // Orders by ascending latency through HostCandidate.compareTo, with candidates lacking
            // an address comparing equal to all others.
            Collections.sort(this.candidates);
        }
    }

    public final HostCandidate current() {
        // Returns null once currentIndex runs past the end, including when the list is empty.
        if (this.currentIndex < this.candidates.size()) {
            return this.candidates.get(this.currentIndex);
        }
        return null;
    }

    public final String currentHost() {
        HostCandidate current = current();
        return current != null ? current.host : "";
    }

    public final boolean isLastCandidate() {
        // For an empty list this compares against -1 and returns false.
        return this.currentIndex == this.candidates.size() - 1;
    }
}
