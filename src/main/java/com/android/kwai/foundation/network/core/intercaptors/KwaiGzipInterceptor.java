/*
 * Builds a new request whose body is the gzip-compressed bytes of the original, with the same
 * method and content type, and passes it down the OkHttp chain.
 */
package com.android.kwai.foundation.network.core.intercaptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses the request body with gzip and marks it with "Content-Encoding: gzip". Requests
 * without a body, or already encoded, pass unchanged.
 */
public class KwaiGzipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // Requests without a body, or that already carry a Content-Encoding, pass through as they
        // are, so a body is never compressed twice.
        if (original.body() == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        Buffer gzipped = new Buffer();
        BufferedSink sink = Okio.buffer(new GzipSink(gzipped));
        original.body().writeTo(sink);
        // Closing the sink flushes it and writes the gzip trailer; reading the buffer before this
        // step would give truncated data.
        sink.close();
        final MediaType contentType = original.body().contentType();
        final byte[] bytes = gzipped.readByteArray();
        // The new body is built from a byte array, so its exact compressed length is known up
        // front.
        Request compressed = original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), RequestBody.create(contentType, bytes))
                .build();
        return chain.proceed(compressed);
    }
}
