package com.android.kwai.foundation.network.core.deserializers;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns the response into the bean handed to the callback or the SyncResult.
 */
public interface IDeserializer<T> {
    /**
     * @param response the response; its body is closed by the caller afterwards
     * @param type     the bean class: the Sync value, or the callback's type argument
     */
    T deserialize(Response response, Class type) throws IOException;
}
