/* Stand-in for the native ijk/Kwai media player library (native SDK, not rebuilt): plain, called members only. */
package tv.danmaku.ijk.media.player;

/** The native player's profiler; the stand-in only remembers which library it was begun for. */
public final class IjkMediaPlayer {
    private static volatile String profiledLibrary;

    private IjkMediaPlayer() {
    }

    public static void native_profileBegin(String libraryName) {
        profiledLibrary = libraryName;
    }

    public static String getProfiledLibrary() {
        return profiledLibrary;
    }
}
