/*
 * Wraps a native image filter that is reached through a long handle. Loading the class loads the
 * "ksimage" library and runs the native setup once. Each constructor asks the subclass for a
 * handle. Drawing and resizing throw a RuntimeException until markInitialized has been called.
 */
package com.cyrilio.VPCFiltersPlatform.android;

import android.util.Log;

import java.nio.FloatBuffer;

public abstract class CGPUImageFilter {
    private static native void destroy(long handle);
    public static native void initCGPUImage(Object obj);
    private static native void setInputSize(long handle, int i, int i2);
    private static native void draw(long handle, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer);

    protected long handle = 0;
    protected boolean initialized = false;

    static {
        System.loadLibrary("ksimage");
        initCGPUImage(null);
    }

    public CGPUImageFilter() {
        // allocHandle runs inside the base constructor, before the subclass's field initializers
        // have run, so an implementation must not depend on its own instance fields.
        handle = allocHandle();
    }

    protected abstract long allocHandle();

    public final void markInitialized() {
        initialized = true;
    }

    public void release() {
        destroy(handle);
        Log.e("cfilter", "cfilter destroied!");
    }

    public final void drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if ( !initialized ) {
            throw new RuntimeException("未初始化!");
        }

        draw(handle, textureId, cubeBuffer, textureBuffer);
    }

    public final void updateInputSize(int width, int height) {
        if ( !initialized ) {
            throw new RuntimeException("未初始化!");
        }

        setInputSize(handle, width, height);
    }

}
