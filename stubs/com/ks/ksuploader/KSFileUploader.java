/*
 * Stand-in for the KS native resumable uploader (not available here). It sends the file in one
 * HTTP POST to the first server of the token: http://{ip}:{port}/api/upload/fragment
 * ?upload_token={token}&fragment_index={index}, body = the file's bytes from the resumed fragment
 * (fragments of 1 MiB), and reports progress and the end to the listener.
 */
package com.ks.ksuploader;

import android.content.Context;

import com.ks.token.TokenProvider;
import com.ks.token.UploadToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class KSFileUploader {
    private static final int FRAGMENT_SIZE = 1 << 20;

    private final TokenProvider tokenProvider;
    private volatile KSUploaderListener listener;
    private volatile boolean cancelled;
    private Thread worker;

    public KSFileUploader(Context context, TokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void setListener(KSUploaderListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the upload in the background; the listener gets its end.
     */
    public synchronized void start(final String filePath, final String fileKey) {
        worker = new Thread(() -> run(new File(filePath), fileKey), "KSFileUploader");
        worker.start();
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
        long sent = (long) token.fragmentIndex * FRAGMENT_SIZE;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            int index = token.fragmentIndex;
            byte[] buffer = new byte[FRAGMENT_SIZE];
            in.seek(sent);
            while (sent < length || (length == 0 && index == 0)) {
                if (cancelled) {
                    finish(KSUploaderCloseReason.KSUploaderCloseReason_Cancelled, fileKey, sent);
                    return;
                }
                int n = Math.max(in.read(buffer), 0);
                post(server, token.token, index, buffer, n);
                sent += n;
                index++;
                KSUploader.log(KSUploaderLogLevel.KSUploaderLogLevel_Debug, "fragment " + index, n);
                reportProgress(length == 0 ? 100.0 : sent * 100.0 / length);
                if (length == 0) {
                    break;
                }
            }
            finish(KSUploaderCloseReason.KSUploaderCloseReason_UploadSucceeded, fileKey, sent);
        } catch (IOException e) {
            KSUploader.log(KSUploaderLogLevel.KSUploaderLogLevel_Error, String.valueOf(e), sent);
            finish(KSUploaderCloseReason.KSUploaderCloseReason_UploadFailed, fileKey, sent);
        }
    }

    private static void post(UploadToken.Server server, String token, int index, byte[] data, int length) throws IOException {
        URL url = new URL("http://" + server.ip + ":" + server.port + "/api/upload/fragment?upload_token="
                + URLEncoder.encode(token == null ? "" : token, "UTF-8") + "&fragment_index=" + index);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data, 0, length);
            }
            int code = connection.getResponseCode();
            try (InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                if (body != null) {
                    while (body.read() >= 0) {
                        // drain
                    }
                }
            }
            if (code != 200) {
                throw new IOException("fragment " + index + " answered " + code);
            }
        } finally {
            connection.disconnect();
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
