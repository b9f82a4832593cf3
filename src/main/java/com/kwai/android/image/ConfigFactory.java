/*
 * Creates ImageConfig instances bound to the application context. The view overload caches one
 * config per KwaiImageView in a static WeakHashMap. Repeated calls for the same view return the
 * same config until removeCache drops it or the view is collected.
 */
package com.kwai.android.image;

import android.content.Context;

import com.kwai.android.image.interfaces.IConfig;

import java.util.Map;
import java.util.WeakHashMap;

class ConfigFactory {

    private static Map<KwaiImageView,IConfig> viewConfigMap = new WeakHashMap<>();

    public static IConfig create(Context context){
        return new ImageConfig(context.getApplicationContext());
    }

    public static IConfig create(KwaiImageView imageView){
        IConfig config = viewConfigMap.get(imageView);
        if (config == null) {
            config = new ImageConfig(imageView.getContext().getApplicationContext());
            viewConfigMap.put(imageView,config);
        }
        return config;
    }

    public static void removeCache(KwaiImageView imageView) {
        viewConfigMap.remove(imageView);
    }
}
