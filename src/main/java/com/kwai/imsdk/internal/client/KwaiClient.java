/*
 * Holds an instance id and hands out clients through a BizDispatcher keyed by that id, whose
 * create hook builds a new KwaiClient when asked for a key.
 */
package com.kwai.imsdk.internal.client;

import com.kwai.chat.sdk.signal.BizDispatcher;

public final class KwaiClient {
    private static final BizDispatcher<KwaiClient> instances = new BizDispatcher<KwaiClient>() {
        @Override
        public KwaiClient create(String clientKey) {
            return new KwaiClient(clientKey);
        }
    };
    public final String instanceId;

    private KwaiClient(String instanceId) {
        this.instanceId = instanceId;
    }

    public static KwaiClient getInstance(String instanceId) {
        return instances.get(instanceId);
    }
}
