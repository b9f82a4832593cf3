/*
 * Builds an application/x-www-form-urlencoded body from the map, adding pairs in the map's
 * iteration order.
 */
package com.android.kwai.foundation.network.core.serializers;

import java.util.Map;

import okhttp3.FormBody;

/**
 * application/x-www-form-urlencoded body; each value is sent as its String.valueOf, null values
 * are left out.
 */
public class FormSerializer implements ISerializer<FormBody> {
    @Override
    public FormBody serialize(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // A pair with a null key or a null value is dropped; for example {a=1, b=null} yields
            // only a=1.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }
}
