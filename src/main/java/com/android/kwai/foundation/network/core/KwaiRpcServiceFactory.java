/*
 * Creates proxy instances of service interfaces. Each proxy is backed by a new invocation handler
 * that carries the shared client, the interface and the base URL. The OkHttp client is built
 * lazily, once per factory, so every service from the same factory shares its connection pool and
 * the interceptors it was built with.
 */
package com.android.kwai.foundation.network.core;

import android.content.Context;

import com.android.kwai.foundation.network.IRpcService;
import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;

import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;

/**
 * Makes RPC services: dynamic proxies of annotated {@link IRpcService} interfaces that send their
 * calls to a base URL through the client of the given client factory.
 */
public class KwaiRpcServiceFactory {

    private final AbsKwaiOkHttpClientFactory mClientFactory;
    private OkHttpClient mClient;

    public KwaiRpcServiceFactory(Context context, AbsKwaiOkHttpClientFactory clientFactory) {
        // The context is accepted but not stored.
        mClientFactory = clientFactory;
    }

    /**
     * @param service the annotated interface
     * @param baseUrl the URL that the interface's and the methods' paths are appended to
     */
    public <T extends IRpcService> T newRpcService(Class<T> service, String baseUrl) {
        // The client is fetched here, so it is built on the first newRpcService call rather than
        // at construction. The proxy is defined in the interface's own class loader.
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new RpcInvocationHandler(getClient(), service, baseUrl)));
    }

    /**
     * One client per factory, built on first use.
     */
    private synchronized OkHttpClient getClient() {
        // Synchronized so that concurrent first calls build only one client.
        if (mClient == null) {
            mClient = mClientFactory.createOkHttpClient();
        }
        return mClient;
    }
}
