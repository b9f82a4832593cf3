/*
 * Marks RPC service interfaces and holds the types their methods accept. Factory builds a service
 * factory over an OkHttp client factory. Callback receives results, with a no-op adapter for
 * partial use. The two listeners report bytes read or written. The invocation handler recognizes
 * these arguments by their runtime type, not by annotation.
 */
package com.android.kwai.foundation.network;

import android.content.Context;

import com.android.kwai.foundation.network.clientfactory.AbsKwaiOkHttpClientFactory;
import com.android.kwai.foundation.network.clientfactory.KwaiOkHttpClientFactoryImpl;
import com.android.kwai.foundation.network.core.KwaiRpcServiceFactory;

/**
 * Marker of an RPC interface. Its methods are described by the annotations of
 * core.annotation and run by the proxy that {@link KwaiRpcServiceFactory#newRpcService} builds.
 */
public interface IRpcService {

    final class Factory {

        /**
         * The private constructor leaves only the static methods.
         */
        private Factory() {
        }

        /**
         * A factory over a {@link KwaiOkHttpClientFactoryImpl} with its default settings.
         */
        public static KwaiRpcServiceFactory newFactory(Context context) {
            // Each call makes a new client factory and therefore a new service factory with its
            // own OkHttp client.
            return newFactory(context, new KwaiOkHttpClientFactoryImpl(context));
        }

        public static KwaiRpcServiceFactory newFactory(Context context,
                AbsKwaiOkHttpClientFactory clientFactory) {
            // The service factory keeps only the client factory and builds one client from it on
            // first use.
            return new KwaiRpcServiceFactory(context, clientFactory);
        }
    }

    /**
     * Result of an asynchronous call: onSuccess or onFailure, then onComplete, on the thread that
     * the parameter's CallThreadType names (the main thread by default).
     */
    interface Callback<T> {
        void onSuccess(T data);

        /**
         * @param e    the network, parsing or logic error
         * @param data the parsed bean when the response was read but refused, else null
         */
        void onFailure(Exception e, T data);

        /**
         * Called last, after onSuccess or onFailure, with the same success flag and on the same
         * thread.
         */
        void onComplete(boolean success);
    }

    /**
     * Callback with empty methods, to override only those needed.
     */
    abstract class CallbackAdapter<T> implements Callback<T> {
        @Override
        public void onSuccess(T data) {
        }

        @Override
        public void onFailure(Exception e, T data) {
        }

        @Override
        public void onComplete(boolean success) {
        }
    }

    /**
     * Bytes of the response body read so far; total is -1 when the length is unknown.
     */
    interface ResponseProgressListener {
        void onResponseProgressChanged(long current, long total);
    }

    /**
     * Bytes of the request body written so far.
     */
    interface RequestProgressListener {
        /**
         * total is the request body's contentLength, -1 when it is unknown.
         */
        void onRequestProgressChanged(long current, long total);
    }
}
