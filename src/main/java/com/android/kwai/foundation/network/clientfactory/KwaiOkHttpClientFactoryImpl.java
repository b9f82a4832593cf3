/*
 * Supplies the default client settings as overridable hooks: a 15-second connect timeout,
 * 30-second read and write timeouts, the system DNS, and an optional event listener factory and
 * protocol list. newBuilder calls every hook on each build, so a subclass can return values worked
 * out at build time. Only the settings these hooks cover are changed from OkHttp's own builder
 * defaults.
 */
package com.android.kwai.foundation.network.clientfactory;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Default client factory; subclasses override the settings they need.
 */
public class KwaiOkHttpClientFactoryImpl extends AbsKwaiOkHttpClientFactory {

    /**
     * Kept for subclasses; the default settings do not use it.
     */
    protected final Context mContext;

    public KwaiOkHttpClientFactoryImpl(Context context) {
        mContext = context;
    }

    /**
     * @return the event listener factory, or null for none
     */
    public EventListener.Factory createEventListenerFactory() {
        return null;
    }

    public int connectTimeoutInSeconds() {
        return 15;
    }

    public int readTimeoutInSeconds() {
        return 30;
    }

    public int writeTimeoutInSeconds() {
        return 30;
    }

    /**
     * @return the protocols, or null for OkHttp's default
     */
    public List<Protocol> supportProtocols() {
        return null;
    }

    public Dns dns() {
        return Dns.SYSTEM;
    }

    @Override
    protected OkHttpClient.Builder newBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutInSeconds(), TimeUnit.SECONDS)
                .readTimeout(readTimeoutInSeconds(), TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutInSeconds(), TimeUnit.SECONDS)
                .dns(dns());
        EventListener.Factory eventListenerFactory = createEventListenerFactory();
        // A null hook result leaves OkHttp's default in place rather than clearing it.
        if (eventListenerFactory != null) {
            builder.eventListenerFactory(eventListenerFactory);
        }
        List<Protocol> protocols = supportProtocols();
        // The protocol list goes to OkHttp unchanged, so OkHttp's own checks on it apply here.
        if (protocols != null) {
            builder.protocols(protocols);
        }
        return builder;
    }
}
