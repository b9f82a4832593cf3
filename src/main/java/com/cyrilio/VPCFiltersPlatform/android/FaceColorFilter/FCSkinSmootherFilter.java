/*
 * Skin-smoothing filter whose native object comes from alloc. The adjust methods and loadLookup
 * pass their value, together with the current handle, straight to the native side. release runs
 * under a private monitor.
 */
package com.cyrilio.VPCFiltersPlatform.android.FaceColorFilter;

import com.cyrilio.VPCFiltersPlatform.android.CGPUImageFilter;

public class FCSkinSmootherFilter extends CGPUImageFilter {

    private static native long          alloc();
    private static native void          setEyePoint(long handle, float eyeLX, float eyeLY, float eyeRX, float eyeRY);
    private static native void          setBright(long handle, float bright);
    private static native void          setSoften(long handle, float softenLevel);
    private static native void          setQuality(long handle, float value);
    private static native void          loadLookupFromPath(long handle, String lookupPath);

    /**
     * This zero-length array serves only as a monitor. Only release synchronizes on it; the adjust
     * and lookup calls do not.
     */
    private final byte[] lock = new byte[0];

    @Override
    public final long allocHandle() {
        return alloc();
    }

    public final void adjustBrightness(float bright) {
        // Unlike drawFrame, these setters do not check initialized, so they can be called before
        // markInitialized.
        setBright(handle, bright);
    }

    public final void adjustSoftening(float softenLevel) {
        setSoften(handle, softenLevel);
    }

    public final void adjustQuality(float value) {
        setQuality(handle, value);
    }

    public final void loadLookup(String lookupPath) {
        loadLookupFromPath(handle, lookupPath);
    }

    @Override
    public final void release() {
        synchronized (lock) {
            super.release();
        }
    }

}
