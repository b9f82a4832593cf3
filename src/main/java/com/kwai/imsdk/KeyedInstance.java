/*
 * Wraps a string key; instances come only from of, which asks the BizDispatcher FACTORY, whose
 * create builds a new KeyedInstance for a key.
 */
package com.kwai.imsdk;

import com.kwai.chat.sdk.signal.BizDispatcher;

public final class KeyedInstance {
    private static final BizDispatcher<KeyedInstance> FACTORY = new BizDispatcher<KeyedInstance>() {
        @Override
        public final KeyedInstance create(String key) {
            return new KeyedInstance(key);
        }
    };
    public final String key;

    private KeyedInstance(String key) {
        this.key = key;
    }

    public static final KeyedInstance of(String key) {
        return FACTORY.get(key);
    }
}
