/*
 * Loads the native ffmpeg library through a caller-supplied loader, but only when the requested
 * ABI version matches the version string built into this class.
 */
package com.kwai.video.ksffmpegandroid;

public final class FFmpegLoader {
    private static volatile boolean loaded = false;
    /**
     * Default loader using System.loadLibrary, which maps the bare name to the platform's library
     * file, such as libffmpeg.so on Android.
     */
    private static LibraryLoader defaultLoader = new LibraryLoader() {
        @Override // com.kwai.video.ksffmpegandroid.FFmpegLoader.LibraryLoader
        public final void loadLibrary(String name) {
            System.loadLibrary(name);
        }
    };

    public interface LibraryLoader {
        void loadLibrary(String libraryName);
    }

    // Refuses to load when the requested ABI version differs from the bundled build.
    public static void checkAbiAndLoad(String expectedAbi, LibraryLoader loader) {
        // When loaded is already set, the version comparison is bypassed.
        if (loaded || "cefe07b4d0d878fb9bf55eac707a5d0489606a8c".equals(expectedAbi)) {
            loader.loadLibrary("ffmpeg");
            return;
        }
        throw new RuntimeException("Wrong FFmpeg ABI version. Contact library's owner. Check if KSFFmpeg_Android's commit matches ffmpeg-aar-distribution's. distributed ABI version: cefe07b4d0d878fb9bf55eac707a5d0489606a8c requested version: " + expectedAbi);
    }
}
