/*
 * Supplies the image pipeline's memory-cache limits. It scales the byte budget to the per-app heap
 * limit that ActivityManager reports, and caps the cache at 256 entries.
 */
package xyz.fenverio.lolita.framework.image.config;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Desc: 图片缓存配置，数量及大小
 **/

public final class ImageCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;

    public ImageCacheParamsSupplier(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override public final MemoryCacheParams get(){
        int maxCacheSize = Math.min(this.activityManager.getMemoryClass() * 1048576, Integer.MAX_VALUE);
        if (maxCacheSize < 33554432) {
            maxCacheSize = 4194304;
        } else if (maxCacheSize < 67108864) {
            maxCacheSize = 6291456;
        } else {
            // Example: a memory class of 192 gives 201326592 bytes. That passes both thresholds
            // and yields a 48 MB cache on Honeycomb or later.
            maxCacheSize = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 8388608 : maxCacheSize / 4;
        }

        return new MemoryCacheParams(maxCacheSize, 256, Integer.MAX_VALUE, Integer.MAX_VALUE,
                Integer.MAX_VALUE);
    }
}
