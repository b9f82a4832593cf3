package com.kwai.video.editorsdk2.mediacodec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) external-texture renderer: it owns the OES
 * texture a SurfaceTexture streams into and latches its transform; it draws nothing (the native
 * shader program is not rebuilt). Needs a current GL context.
 */
public class SurfaceTextureRenderer {
    private final int width;
    private final int height;
    private int textureId;
    private final float[] transform = new float[16];

    public SurfaceTextureRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setUp() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        checkGlError("setUp");
    }

    public int getTextureId() {
        return textureId;
    }

    public void drawFrame(SurfaceTexture surfaceTexture) {
        surfaceTexture.getTransformMatrix(transform);
        GLES20.glViewport(0, 0, width, height);
    }

    public void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            EditorSdkLogger.e("SurfaceTextureRenderer", op + ": glError " + error);
        }
    }

    public void release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }
}
