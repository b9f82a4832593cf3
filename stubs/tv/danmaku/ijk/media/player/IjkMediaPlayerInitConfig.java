/* Stand-in for the native ijk/Kwai media player library (native SDK, not rebuilt): plain, called members only. */
package tv.danmaku.ijk.media.player;

import android.content.Context;

import com.kwai.cache.AwesomeCacheInitConfig;

/**
 * The player library's set-up: the library loader is kept but nothing native is loaded (playback
 * goes through the ksvodplayerkit stand-in's Android MediaPlayer).
 */
public final class IjkMediaPlayerInitConfig {
    private static volatile AwesomeCacheInitConfig.SoLoader soLoader;
    private static volatile Context appContext;

    private IjkMediaPlayerInitConfig() {
    }

    public static void setSoLoader(AwesomeCacheInitConfig.SoLoader loader) {
        soLoader = loader;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return appContext != null;
    }
}
