package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) thumbnail request: a size and a time.
 */
public class ThumbnailGeneratorRequest {
    final int width;
    final int height;
    final double time;

    ThumbnailGeneratorRequest(int width, int height, double time) {
        this.width = width;
        this.height = height;
        this.time = time;
    }
}
