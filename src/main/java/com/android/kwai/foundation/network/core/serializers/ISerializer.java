/*
 * Contract for turning the collected body fields into an OkHttp RequestBody subtype; the
 * Serializer annotation picks the implementation for each method.
 */
package com.android.kwai.foundation.network.core.serializers;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * Builds the request body from the method's body fields (name to value, in parameter order).
 */
public interface ISerializer<T extends RequestBody> {
    T serialize(Map<String, Object> params);
}
