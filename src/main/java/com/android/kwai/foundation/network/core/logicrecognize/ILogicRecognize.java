package com.android.kwai.foundation.network.core.logicrecognize;

import android.net.Uri;

/**
 * Decides whether a response counts as a success; false sends the call to onFailure.
 */
public interface ILogicRecognize<T> {
    /**
     * @param uri      the requested URL
     * @param response the deserialized bean, null when there was none
     * @param httpCode the HTTP status code
     */
    boolean recognize(Uri uri, T response, int httpCode);
}
