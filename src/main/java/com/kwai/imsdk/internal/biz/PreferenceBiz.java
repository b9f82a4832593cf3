/*
 * Stores typed preferences through KeyValueBiz: values are saved as decimal strings under type 1,
 * with keys prefixed by the instance's keyPrefix, and read back with a caller-supplied default
 * when absent. Instances come from the BizDispatcher create hook for a given prefix.
 */
package com.kwai.imsdk.internal.biz;

import android.text.TextUtils;

import com.kwai.chat.components.utils.ConvertUtils;
import com.kwai.chat.sdk.signal.BizDispatcher;
import com.kwai.imsdk.internal.entity.ExtraInfo;

public final class PreferenceBiz {
    private static final BizDispatcher<PreferenceBiz> instances = new BizDispatcher<PreferenceBiz>() {
        @Override
        public final PreferenceBiz create(String keyPrefix) {
            return new PreferenceBiz(keyPrefix);
        }
    };
    /**
     * getInstance() passes null, which gives keys like "null_k" because string concatenation
     * prints null.
     */
    private final String keyPrefix;

    public static PreferenceBiz getInstance() {
        return getInstance(null);
    }

    public static PreferenceBiz getInstance(String keyPrefix) {
        return instances.get(keyPrefix);
    }

    public PreferenceBiz(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    public final String prefixKey(String key) {
        StringBuilder sb = new StringBuilder();
        // A non-empty key gets the prefix and an underscore, so prefix "im" and key "k" give
        // "im_k"; an empty key is used without the prefix.
        sb.append(TextUtils.isEmpty(key) ? "" : this.keyPrefix + "_").append(key);
        return sb.toString();
    }

    public final String getString(String key, String defaultValue) {
        ExtraInfo extraInfo = KeyValueBiz.get(1, prefixKey(key));
        return extraInfo != null ? extraInfo.value : defaultValue;
    }

    public final void putInt(String key, int value) {
        ExtraInfo extraInfo = new ExtraInfo(prefixKey(key), String.valueOf(value), 1);
        KeyValueBiz.save(extraInfo);
    }

    public final int getInt(String key, int defaultValue) {
        ExtraInfo extraInfo = KeyValueBiz.get(1, prefixKey(key));
        // Ints and longs share type 1 and one key space, so a value saved with putLong can be read
        // with getInt. Parsing goes through ConvertUtils with the same default.
        return extraInfo != null ? ConvertUtils.getInt(extraInfo.value, defaultValue) : defaultValue;
    }

    public final void putLong(String key, long value) {
        ExtraInfo extraInfo = new ExtraInfo(prefixKey(key), String.valueOf(value), 1);
        KeyValueBiz.save(extraInfo);
    }

    public final long getLong(String key, long defaultValue) {
        ExtraInfo extraInfo = KeyValueBiz.get(1, prefixKey(key));
        return extraInfo != null ? ConvertUtils.getLong(extraInfo.value, defaultValue) : defaultValue;
    }
}
