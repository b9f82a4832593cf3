/*
 * Gives a producer a Surface backed by a SurfaceTexture and passes each frame it produces to a
 * renderer. onFrameAvailable runs on another thread and sets frameReady under lock. awaitFrame
 * waits for that flag, clears it and latches the frame with updateTexImage, and drawFrame then
 * draws it. Each frame must be taken by awaitFrame before the next one arrives, because
 * onFrameAvailable throws if the flag is still set.
 */
package com.kwai.video.editorsdk2.mediacodec;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

public class SurfaceFrameSource implements SurfaceTexture.OnFrameAvailableListener {
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private SurfaceTextureRenderer renderer;
    /**
     * Set by onFrameAvailable and cleared by awaitFrame, both while holding lock.
     */
    private boolean frameReady;
    private Object lock = new Object();


    public SurfaceFrameSource(int textureWidth, int textureHeight) {
        init(textureWidth, textureHeight);
    }

    private void init(int textureWidth, int textureHeight) {
        // The renderer is set up first because the SurfaceTexture is built on the texture id it
        // provides.
        renderer = new SurfaceTextureRenderer(textureWidth, textureHeight);
        renderer.setUp();
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    public void release() {
        if (renderer != null) {
            renderer.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        renderer = null;
        surface = null;
        surfaceTexture = null;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Returns false if no frame has arrived after a single wait of timeoutms, or if updateTexImage
     * throws; a timeout of 0 waits with no limit, as Object.wait(0) does, and an interrupt is
     * rethrown as a RuntimeException.
     */
    public boolean awaitFrame(int timeoutms) {
        // Wait for the onFrameAvailable() callback.
        synchronized (lock) {
            while (!frameReady) {
                try {
                    lock.wait(timeoutms);
                    if (!frameReady) {
                        return false;
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // Cleared before the texture is updated, so the callback for the next frame can set it
            // again.
            frameReady = false;
        }
        renderer.checkGlError("before updateTexImage");

        try {
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            EditorSdkLogger.e("updateTexImage failed " + e.toString());
            return false;
        }
        return true;
    }

    public void drawFrame() {
        renderer.drawFrame(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (lock) {
            if (frameReady) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            frameReady = true;
            lock.notifyAll();
        }
    }
}
