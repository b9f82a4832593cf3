package com.android.kwai.foundation.push.framwork.net;

import android.content.Context;

import com.android.kwai.foundation.network.clientfactory.KwaiOkHttpClientFactoryImpl;
import com.android.kwai.foundation.push.PushManager;

import okhttp3.EventListener;

public final class PushOkHttpClientFactory extends KwaiOkHttpClientFactoryImpl{
    public PushOkHttpClientFactory(Context context) {
        super(context);
    }

    /**
     * If the config has an OkHttp builder, it becomes the OkHttp event listener factory. If it is
     * null, this falls back to the parent's default.
     */
    @Override public final EventListener.Factory createEventListenerFactory() {
        EventListener.Factory factory = PushManager.SingletonHolder.getInstance().config.getOkHttpBuilder();
        if(factory == null) {
            return super.createEventListenerFactory();
        } else {
            return factory;
        }
    }
}
