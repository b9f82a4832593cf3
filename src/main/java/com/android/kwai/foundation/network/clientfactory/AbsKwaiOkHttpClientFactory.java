/*
 * Assembles an OkHttp client from a subclass's builder plus interceptors registered for the whole
 * process. Application interceptors go through addInterceptor and network ones through
 * addNetworkInterceptor. Each is added in registration order, after any the builder already holds.
 */
package com.android.kwai.foundation.network.clientfactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient of an RPC service factory. Interceptors added through the static
 * methods go into every client built after that.
 */
public abstract class AbsKwaiOkHttpClientFactory {

    /**
     * Copy-on-write lists let registration run alongside client creation: each loop sees a
     * snapshot and never throws ConcurrentModificationException.
     */
    private static final List<Interceptor> sGlobalInterceptors = new CopyOnWriteArrayList<>();
    private static final List<Interceptor> sNetworkInterceptors = new CopyOnWriteArrayList<>();

    public static void addGlobalInterceptor(Interceptor interceptor) {
        sGlobalInterceptors.add(interceptor);
    }

    public static void addNetworkInterceptor(Interceptor interceptor) {
        sNetworkInterceptors.add(interceptor);
    }

    /**
     * The builder with this factory's own settings.
     */
    protected abstract OkHttpClient.Builder newBuilder();

    /**
     * Clients already built keep the interceptors they had. Later registrations reach only clients
     * built afterwards.
     */
    public OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = newBuilder();
        for (Interceptor interceptor : sGlobalInterceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : sNetworkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        return builder.build();
    }
}
