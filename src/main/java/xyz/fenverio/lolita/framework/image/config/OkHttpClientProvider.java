/*
 * Builds one OkHttp client on first request and reuses it afterwards. The client keeps up to five
 * idle connections for five minutes, sends DNS lookups to the app resolver with the system
 * resolver as fallback, and times each call with the shared cost listener.
 */
package xyz.fenverio.lolita.framework.image.config;

import android.content.Context;


import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

import xyz.fenverio.lolita.framework.net.dns.DnsResolver;
import xyz.fenverio.lolita.framework.net.monitor.NetCostEventListener;

/**
 * Desc: OkHttp配置
 **/

public final class OkHttpClientProvider {
    private OkHttpClient client;
    private Context context;

    public OkHttpClientProvider(Context cx) {
        super();
        this.context = cx;
    }

    public final OkHttpClient getClient(){
        if (client == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectionPool(new ConnectionPool(5, 5L, TimeUnit.MINUTES));
            b.dns(hostname -> resolveHost(hostname));
            b.eventListenerFactory(NetCostEventListener.FACTORY);
            client = b.build();
        }

        return client;
    }

    /**
     * Uses the single address the resolver returns. On a null result it defers to the system
     * lookup, which throws UnknownHostException for hosts it cannot resolve.
     */
    private List resolveHost(String hostname) throws UnknownHostException {
        DnsResolver.DnsResult result = DnsResolver.getInstance(context).resolve(hostname);
        if (result == null) {
            return Dns.SYSTEM.lookup(hostname);
        } else {
            return Collections.singletonList(InetAddress.getByName(result.address));
        }
    }
}
