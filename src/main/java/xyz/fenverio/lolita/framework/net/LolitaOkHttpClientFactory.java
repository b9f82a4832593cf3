/*
 * Customizes the base client factory used for RPC services. Calls are timed by the shared cost
 * listener, only HTTP/1.1 and HTTP/2 are offered, and hostnames resolve through the app DNS
 * resolver before the system one.
 */
package xyz.fenverio.lolita.framework.net;

import android.content.Context;

import com.android.kwai.foundation.network.clientfactory.KwaiOkHttpClientFactoryImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Protocol;

import xyz.fenverio.lolita.framework.net.dns.DnsResolver;
import xyz.fenverio.lolita.framework.net.monitor.NetCostEventListener;

public final class LolitaOkHttpClientFactory extends KwaiOkHttpClientFactoryImpl {

    public LolitaOkHttpClientFactory(Context context) {
        super(context);
    }

    @Override
    public final EventListener.Factory createEventListenerFactory() {
        return NetCostEventListener.FACTORY;
    }

    @Override
    public final List<Protocol> supportProtocols() {
        return Arrays.asList(Protocol.HTTP_1_1, Protocol.HTTP_2);
    }

    @Override
    public final Dns dns() {
        return hostname -> resolveHost(hostname);
    }

    /**
     * mContext is inherited from the base factory. A null resolver result falls back to the system
     * lookup; otherwise the single returned address is parsed by InetAddress.getByName.
     */
    private List resolveHost(String hostname) throws UnknownHostException {
        DnsResolver.DnsResult result = DnsResolver.getInstance(mContext).resolve(hostname);
        if (result == null) {
            return Dns.SYSTEM.lookup(hostname);
        } else {
            return Collections.singletonList(InetAddress.getByName(result.address));
        }
    }
}
