package com.kwai.video.editorsdk2;

import android.opengl.GLES20;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) renderer of animated sub-asset views: clears
 * the current surface; the native texture drawing is not rebuilt. Needs a current GL context.
 */
public class AnimatedFrameRenderer {

    public void drawTexture(int textureId, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    public void clear(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
