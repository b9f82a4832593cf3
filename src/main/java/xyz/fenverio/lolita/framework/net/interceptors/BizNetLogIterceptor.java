package xyz.fenverio.lolita.framework.net.interceptors;

import android.os.SystemClock;

import cn.elnenia.android.lib.utils.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs every request with its status and time (and the start of the reply) through L.
 */
public final class BizNetLogIterceptor implements Interceptor {
    private static final String TAG = "BizNet";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = SystemClock.elapsedRealtime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            L.e(TAG, request.method() + " " + request.url() + " failed: " + e);
            throw e;
        }
        L.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " in "
                + (SystemClock.elapsedRealtime() - start) + " ms: " + response.peekBody(1024).string());
        return response;
    }
}
