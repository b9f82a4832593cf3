/*
 * Stand-in for the KS native resumable uploader (not available here). It sends the file in one
 * HTTP POST to the first server of the token, http://{ip}:{port}/api/upload?upload_token={token},
 * the body being the file's bytes, reports progress as the bytes go out and the end to the
 * listener.
 */
package com.ks.ksuploader;

import android.content.Context;

import com.ks.token.TokenProvider;
import com.ks.token.UploadToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class KSFileUploader {
    private static final int CHUNK = 64 * 1024;

    private final TokenProvider tokenProvider;
    private volatile KSUploaderListener listener;
    private volatile boolean cancelled;

    public KSFileUploader(Context context, TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setListener(KSUploaderListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the upload in the background; the listener gets its end.
     */
    public void start(final String filePath, final String fileKey) {
        new Thread(() -> run(new File(filePath), fileKey), "KSFileUploader").start();
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        listener = null;
    }

    private void run(File file, String fileKey) {
        UploadToken token = tokenProvider.fetchToken();
        if (token == null || token.servers == null || token.servers.isEmpty()) {
            finish(KSUploaderCloseReason.KSUploaderCloseReason_NoServer, fileKey, 0);
            return;
        }
        UploadToken.Server server = token.servers.get(0);
        long length = file.length();
        long sent = 0;
        HttpURLConnection connection = null;
        try {
            // the port is an unsigned 16-bit number carried in a short
            URL url = new URL("http://" + server.ip + ":" + (server.port & 0xFFFF) + "/api/upload?upload_token="
                    + URLEncoder.encode(token.token == null ? "" : token.token, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(length);
            byte[] buffer = new byte[CHUNK];
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) {
                        finish(KSUploaderCloseReason.KSUploaderCloseReason_Cancelled, fileKey, sent);
                        return;
                    }
                    out.write(buffer, 0, n);
                    sent += n;
                    reportProgress(sent * 100.0 / length);
                }
            }
            int code = connection.getResponseCode();
            try (InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (body != null) {
                    while (body.read(buffer) > 0) {
                        // drain
                    }
                }
            }
            KSUploader.log(KSUploaderLogLevel.KSUploaderLogLevel_Debug, "upload answered " + code, sent);
            finish(code == 200 ? KSUploaderCloseReason.KSUploaderCloseReason_UploadSucceeded
                    : KSUploaderCloseReason.KSUploaderCloseReason_UploadFailed, fileKey, sent);
        } catch (IOException e) {
            KSUploader.log(KSUploaderLogLevel.KSUploaderLogLevel_Error, String.valueOf(e), sent);
            finish(KSUploaderCloseReason.KSUploaderCloseReason_UploadFailed, fileKey, sent);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(double progress) {
        KSUploaderListener l = listener;
        if (l != null) {
            l.onProgress(progress);
        }
    }

    private void finish(KSUploaderCloseReason reason, String fileKey, long sent) {
        KSUploaderListener l = listener;
        if (l != null) {
            l.onComplete(reason, "", "", fileKey, sent);
        }
    }
}
