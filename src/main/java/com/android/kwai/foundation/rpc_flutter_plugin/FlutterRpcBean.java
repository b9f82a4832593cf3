/*
 * Carries one HTTP response to the Flutter side: status code, message text, content type and raw
 * body bytes.
 */
package com.android.kwai.foundation.rpc_flutter_plugin;

import java.util.Arrays;

import okhttp3.MediaType;

/**
 * FlutterMethodChannel Call result bean
 */
public final class FlutterRpcBean {
    int mResponseCode;
    /**
     * Non-null defaults mean a bean built from the code alone still gives an empty message and
     * body, with only the content type left null.
     */
    String mExceptionMsg = "";
    MediaType mContentType;
    byte[] mResult = new byte[0];

    public FlutterRpcBean(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public FlutterRpcBean(int responseCode, MediaType contentType, byte[] result) {
        this.mResponseCode = responseCode;
        this.mContentType = contentType;
        this.mResult = result;
    }

    @Override
    public final String toString() {
        // The body is printed byte by byte, so large responses give long strings.
        return "FlutterRpcBean{"
                + "mResponseCode=" + mResponseCode
                + ", mExceptionMsg='" + mExceptionMsg + '\''
                + ", mContentType=" + mContentType
                + ", mResult=" + Arrays.toString(mResult)
                + '}';
    }
}
