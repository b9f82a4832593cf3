/* Stand-in for the native ijk/Kwai media player library (native SDK, not rebuilt): plain, called members only. */
package tv.danmaku.ijk.media.player.kwai_player;

/** Log levels of the native player; the stand-in keeps them. */
public final class KwaiMediaPlayer {
    private static volatile int logLevel;
    private static volatile int kwaiLogLevel;

    private KwaiMediaPlayer() {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public static void native_setKwaiLogLevel(int level) {
        kwaiLogLevel = level;
    }
}
