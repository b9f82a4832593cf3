/*
 * Streams a file as an OkHttp request body while reporting upload progress. OkHttp asks
 * contentLength for the size and calls writeTo to send the bytes. writeTo copies the file in
 * chunks of at most 2048 bytes and, after each chunk, passes the percentage sent so far to the
 * listener. onProgress therefore runs on whatever thread OkHttp uses to write the body.
 */
package com.kwai.imsdk.internal.util;

import com.kwai.imsdk.internal.UploadManager;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

final class FileUploadBody extends RequestBody {
    private final MediaType contentType;
    private final File file;
    private final UploadManager.FileListener listener;

    FileUploadBody(MediaType mediaType, File file, UploadManager.FileListener fileListener) {
        this.contentType = mediaType;
        this.file = file;
        this.listener = fileListener;
    }

    @Override
    public MediaType contentType() {
        return this.contentType;
    }

    @Override
    public long contentLength() {
        return this.file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(this.file);
            Buffer buffer = new Buffer();
            // The length is read once per write, before any bytes move, and is the denominator of
            // every progress value.
            long contentLength = contentLength();
            long written = 0L;
            while (true) {
                // read returns up to 2048 bytes, or -1 at end of file. An empty file hits -1 at
                // once, so onProgress is never called and the zero length is never divided by.
                long read = source.read(buffer, 2048L);
                if (read != -1) {
                    // Writing moves the bytes out of the buffer, leaving it empty, so the same
                    // buffer is reused on each pass.
                    sink.write(buffer, read);
                    written += read;
                    // Percentage of the file sent so far. For a 5000-byte file, the chunks 2048,
                    // 2048 and 904 give 40.96, 81.92 and 100.0.
                    this.listener.onProgress((((float) written) * 100.0f) / ((float) contentLength));
                } else {
                    return;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            // rethrown, so the request fails instead of ending with a short body
            throw e2;
        } finally {
            // source stays null if opening the file threw, so only a source that was opened gets
            // closed. A failure while closing is dropped, so it cannot replace the outcome of the
            // copy.
            if (source != null) {
                try {
                    source.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
