/*
 * Adapts an OkHttp client to FileDownloader's connection interface, one instance per URL. The
 * nested factory builds a single OkHttpClient on first use and hands it to every connection it
 * creates. A caller adds headers, calls execute() to run the call synchronously, reads the status
 * code, headers and body stream, then calls ending(). ending() closes the body and clears both the
 * request and the response. Reading Content-Disposition always yields a value, built from the URL
 * and Content-Type when the server sends none that parses.
 */
package com.kwai.imsdk.internal.e;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.kwai.chat.components.utils.FileUtils;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps one OkHttp request/response pair. The request is built lazily from the builder, so headers
 * must be added before getRequestHeaderFields() or execute() first runs.
 */
public final class OkHttpDownloadConnection implements com.liulishuo.filedownloader.connection.FileDownloadConnection {

    /**
     * Shared with every other connection from the same factory; nothing in this class closes or
     * shuts it down.
     */
    private final OkHttpClient client;
    /**
     * Holds the url, headers and method; it outlives each build so a request can be rebuilt after
     * ending().
     */
    private final Request.Builder requestBuilder;
    /**
     * Null until getRequestHeaderFields() or execute() first builds it, and null again after
     * ending().
     */
    private Request request;
    /**
     * Null until execute() succeeds; if the call throws, the field keeps whatever it held before.
     */
    private Response response;

    private OkHttpDownloadConnection(Request.Builder requestBuilder, OkHttpClient client) {
        this.requestBuilder = requestBuilder;
        this.client = client;
    }

    /**
     * Starts the builder on the given URL; OkHttp's url() throws IllegalArgumentException for a
     * malformed URL.
     */
    OkHttpDownloadConnection(String url, OkHttpClient client) {
        this(new Request.Builder().url(url), client);
    }

    @Override
    public final void addHeader(String name, String value) {
        // Uses addHeader, so repeating a name keeps both values instead of replacing the first.
        this.requestBuilder.addHeader(name, value);
    }

    @Override
    public final boolean dispatchAddResumeOffset(String etag, long offset) {
        // Returns false for every etag and offset, reporting that this connection added no resume
        // information itself.
        return false;
    }

    @Override
    public final InputStream getInputStream() {
        // A body exists only after execute() has run the call, and again only until ending() clears
        // the response.
        if (this.response == null || this.response.body() == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }

        // The stream belongs to the response body, so the body close in ending() also closes it.
        return this.response.body().byteStream();
    }

    @Override
    public final Map<String, List<String>> getRequestHeaderFields() {
        // Building here fixes the headers. Headers added later reach the request only after
        // ending() resets it.
        if (this.request == null) {
            this.request = this.requestBuilder.build();
        }
        // toMultimap() groups repeated names, for example two Accept headers become one key with a
        // two-element list.
        return this.request.headers().toMultimap();
    }

    @Override
    public final Map<String, List<String>> getResponseHeaderFields() {
        // Returns null before execute() and after ending(), where getResponseCode() throws
        // instead.
        return this.response == null ? null : this.response.headers().toMultimap();
    }

    @Override
    public final String getResponseHeaderField(String name) {
        // The received header is returned only when a filename parses from it; otherwise a value
        // is built. Example: no header, URL path /files/report, Content-Type application/pdf. The
        // filename is report, which has no extension, MimeTypeMap maps the type to pdf, and the
        // result is attachment; filename="<current millis>.pdf".
        if ("Content-Disposition".equals(name)) {
            String filename = "";
            try {
                if (!TextUtils.isEmpty(FileDownloadUtils.parseContentDisposition(this.response.header(name, null)))) {
                    return this.response.header(name, null);
                } else {
                    // fall back to the last path segment of the request URL
                    filename = this.response.request().url().pathSegments().get(this.response.request().url().pathSegments().size() - 1);
                }
            } catch (Exception ignore) {
            }
            // Reached when the header gave no filename or a step above threw, for instance with no
            // response yet; in the throw case filename is still empty.
            StringBuilder contentDisp = new StringBuilder("attachment; filename=\"");
            // The recursive call takes the plain branch below, so it returns null when there is no
            // response.
            String contentType = this.getResponseHeaderField("Content-Type");
            String fileExt = FileUtils.getFileExt(filename);
            // Only a name without an extension is replaced using the MIME type; a URL name that
            // already has an extension is kept even when Content-Type is set.
            if (!TextUtils.isEmpty(contentType) && TextUtils.isEmpty(fileExt)) {
                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                String ext = mimeTypeMap.getExtensionFromMimeType(contentType);
                if (TextUtils.isEmpty(ext)) {
                    // An unknown MIME type, like an empty name below, falls back to a millisecond
                    // timestamp with the .apk extension.
                    filename = System.currentTimeMillis() + ".apk";
                } else {
                    filename = System.currentTimeMillis() + ".".concat(String.valueOf(ext));
                }
            } else if (TextUtils.isEmpty(filename)) {
                filename = System.currentTimeMillis() + ".apk";
            }
            return contentDisp.append(filename).append("\"").toString();
        } else {
            return this.response == null ? null : this.response.header(name, null);
        }
    }

    @Override
    public final boolean setRequestMethod(String method) {
        // Reads the body from the already built request, so that request must exist before this
        // call. The new method reaches only a request built afterwards, that is, after ending().
        // Returns false whatever the method is.
        this.requestBuilder.method(method, this.request.body());
        return false;
    }

    @Override
    public final void execute() throws IOException {
        // Reuses a request already built by getRequestHeaderFields(), so the headers reported
        // there are the ones sent.
        if (this.request == null) {
            this.request = this.requestBuilder.build();
        }
        // Blocks the calling thread; a network failure propagates as IOException and leaves
        // response unchanged.
        this.response = this.client.newCall(this.request).execute();
    }

    @Override
    public final int getResponseCode() {
        // Throws both before execute() and after ending().
        if (this.response == null) {
            throw new IllegalStateException("Please invoke #execute first!");
        }

        return this.response.code();
    }

    @Override
    public final void ending() {
        // Clearing the request makes the next execute() rebuild it from the builder, including any
        // headers added since.
        this.request = null;
        // Closing the body returns the underlying connection to OkHttp; skipped when there is no
        // response or no body.
        if (this.response != null && this.response.body() != null) {
            this.response.body().close();
        }
        this.response = null;
    }

    /**
     * All connections from one factory share a single OkHttpClient, created on the first
     * create(url) call.
     */
    public static final class OkHttpConnectionFactory implements com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCreator {
        /**
         * Built under the lock by the first create() call and then reused for every connection.
         */
        private OkHttpClient client;
        /**
         * Optional caller configuration; cleared once the client is built so it is not consulted
         * again.
         */
        private OkHttpClient.Builder clientBuilder;
        /**
         * A private monitor, so outside code locking on the factory instance cannot contend with
         * client creation.
         */
        private final Object lock = new Object();

        /**
         * With no builder, the first create() uses a default OkHttpClient.
         */
        public OkHttpConnectionFactory() {

        }

        public OkHttpConnectionFactory(OkHttpClient.Builder clientBuilder) {
            this.clientBuilder = clientBuilder;
        }


        @Override
        public final com.liulishuo.filedownloader.connection.FileDownloadConnection create(String url) {
            // The outer test skips locking once a client exists; the inner test keeps two racing
            // first calls from each building a client.
            if (this.client == null) {
                synchronized (this.lock) {
                    if (this.client == null) {
                        this.client = clientBuilder != null ? clientBuilder.build() : new OkHttpClient();
                        this.clientBuilder = null;
                    }
                }
            }
            // Each call returns a new connection with its own builder, request and response; only
            // the client is shared.
            return new OkHttpDownloadConnection(url, this.client);
        }


    }
}
