/*
 * Runs a screen effect through the CGEScreenEffect and CGEImageHandler classes, which are looked
 * up entirely by reflection, so nothing happens when they are absent at runtime. The constructor
 * resolves the EffectType enum and the handler's methods. runCgeScreenEffect maps an integer
 * effect type to an enum constant and, through setEffectType, reconfigures a lazily created image
 * handler only when the type or the size changes. It then processes the input texture at the given
 * time and hands the handler's target texture to cgeHandler after binding the destination
 * framebuffer. currentEffectType, lastWidth and lastHeight cache the last setup, with TotalNum
 * meaning none; destroy releases both handlers and resets that cache.
 */
package com.kwai.video.editorsdk2;

import android.opengl.GLES20;
import android.support.annotation.Keep;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

import java.lang.reflect.Method;

public class CgeScreenEffectWrapper {

    /**
     * Created lazily on the first run that reaches the GL section, and released and nulled in
     * destroy.
     */
    private org.wysaid.a.d cgeHandler;
    private Object imageHandler;
    private int lastWidth = 0;
    private int lastHeight = 0;

    /**
     * Holds the TotalNum constant whenever no effect is configured, so comparing against
     * totalNumEnum tells whether setup succeeded.
     */
    private Object currentEffectType;
    private Object totalNumEnum;

    private Class effectTypeClass;
    private Class imageHandlerClass;

    private Method toCgeEnumMethod;
    private Method equalsMethod;
    private Method initWithSizeMethod;
    private Method setFiltersByPathMethod;
    private Method updateTextureMethod;
    private Method updateByTimeMethod;
    private Method processingFiltersMethod;
    private Method getTargetTextureIdMethod;
    private Method startMethod;
    private Method releaseMethod;

    /**
     * Any lookup failure nulls both class fields, even if only the second lookup failed. That
     * makes runCgeScreenEffect return before any GL work.
     */
    @Keep
    public CgeScreenEffectWrapper() {
        try {
            effectTypeClass = Class.forName("org.wysaid.nativePort.CGEScreenEffect$EffectType");

            if (effectTypeClass != null) {
                equalsMethod = effectTypeClass.getMethod("equals", Object.class);
                toCgeEnumMethod = effectTypeClass.getMethod("toCGEEnum");
                totalNumEnum = Enum.valueOf(effectTypeClass, "TotalNum");
                currentEffectType = totalNumEnum;
            }

            imageHandlerClass = Class.forName("org.wysaid.nativePort.CGEImageHandler");

            if (imageHandlerClass != null) {
                initWithSizeMethod = imageHandlerClass.getMethod("initWithSize", int.class, int.class, boolean.class);
                setFiltersByPathMethod = imageHandlerClass.getMethod("setFiltersByPath", effectTypeClass,
                                                                     int.class, int.class, String.class);
                updateTextureMethod = imageHandlerClass.getMethod("updateTexture", int.class, int.class, int.class);
                updateByTimeMethod = imageHandlerClass.getMethod("updateByTime", float.class);
                processingFiltersMethod = imageHandlerClass.getMethod("processingFilters");
                getTargetTextureIdMethod = imageHandlerClass.getMethod("getTargetTextureID");
                startMethod = imageHandlerClass.getMethod("start");
                releaseMethod = imageHandlerClass.getMethod("release");
            }
        } catch (Exception e) { // ClassNotFoundException and NoSuchMethodException
            EditorSdkLogger.e("CgeScreenEffectWrapper", "Exception caught when init: " + e);
            effectTypeClass = null;
            imageHandlerClass = null;
        }
    }

    /**
     * Picks the enum constant whose toCGEEnum() equals screenEffectType - 1. For example, type 3
     * selects the constant reporting 2. If no constant matches, selectedEffectType stays TotalNum
     * and the call is treated as invalid.
     */
    private void setEffectType(int screenEffectType, int w, int h) {
        try {
            Object selectedEffectType = totalNumEnum;
            for (Object cgeEffectType : effectTypeClass.getEnumConstants()) {
                int cgeEffectTypeInt = (int) (toCgeEnumMethod.invoke(cgeEffectType));
                if (cgeEffectTypeInt == screenEffectType - 1) {
                    selectedEffectType = cgeEffectType;
                    break;
                }
            }
            // An invalid type or a non-positive size resets the cache, so the next valid call
            // always reconfigures the handler.
            boolean isInvalid = (boolean) (equalsMethod.invoke(selectedEffectType, totalNumEnum))
                                                    || (w <= 0) || (h <= 0);
            if (isInvalid) {
                currentEffectType = totalNumEnum;
                lastWidth = 0;
                lastHeight = 0;
                return;
            }

            // Skips setup when both the type and the size match the cache. For example, repeated
            // 720x1280 frames of type 3 configure the handler once, while a switch to 1080x1920
            // reruns initWithSize and setFiltersByPath on the same handler object.
            boolean shouldSetEffect = !((boolean) (equalsMethod.invoke(selectedEffectType, currentEffectType))
                                                            && (w == lastWidth) && (h == lastHeight));
            if (shouldSetEffect) {
                String effectResourcePath = EditorSdk2Utils.getResourcePathConfig().visualEffectPath;
                if (imageHandler == null) {
                    imageHandler = imageHandlerClass.newInstance();
                }
                initWithSizeMethod.invoke(imageHandler, w, h, true);
                setFiltersByPathMethod.invoke(imageHandler, selectedEffectType, w, h, effectResourcePath);
                // The cache is updated only after setFiltersByPath returns, so a failure in that
                // call or in initWithSize leaves the previous values in place.
                currentEffectType = selectedEffectType;
                lastWidth = w;
                lastHeight = h;
                // start is invoked only after a reconfiguration, not on every frame.
                startMethod.invoke(imageHandler);
            }
        }  catch (Exception e) {
            EditorSdkLogger.e("CgeScreenEffectWrapper", "Exception caught in setCgeScreenEffectTypeBeforeRun(): " + e);
        }
    }

    @Keep
    public void runCgeScreenEffect(int screenEffectType, double ptsSeconds, int textureId, int w, int h, int destFrameBufferId) {
        // A type of zero or less returns before the framebuffer is bound, so nothing is drawn into
        // destFrameBufferId.
        if ((screenEffectType <= 0)) {
            return;
        }

        // Stays 0 if any reflective call below throws, and that 0 is still passed to cgeHandler.a
        // afterwards.
        int targetTexture = 0;
        try {
            if ((effectTypeClass == null) || (imageHandlerClass == null)) {
                return;
            }

            setEffectType(screenEffectType, w, h);
            // Still TotalNum means setEffectType either rejected the input or failed to configure
            // the handler, so the frame is skipped.
            if ((boolean) (equalsMethod.invoke(currentEffectType, totalNumEnum))) {
                EditorSdkLogger.e("CgeScreenEffectWrapper", "failed to setFilter with type:" + screenEffectType
                        + "w:" + w + "h:" + h);
                return;
            }

            updateTextureMethod.invoke(imageHandler, textureId, w, h);
            updateByTimeMethod.invoke(imageHandler, (float) ptsSeconds);
            processingFiltersMethod.invoke(imageHandler);
            targetTexture = (int) (getTargetTextureIdMethod.invoke(imageHandler));
        }  catch (Exception e) {
            EditorSdkLogger.e("CgeScreenEffectWrapper", "Exception caught in runCgeScreenEffect(): " + e);
        }

        // This GL section runs outside the try, so it also runs after a caught exception, with the
        // viewport set to the w and h given by the caller.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, destFrameBufferId);
        GLES20.glViewport(0, 0, w, h);
        if (cgeHandler == null) {
            cgeHandler = org.wysaid.a.d.a();
        }
        cgeHandler.a(targetTexture);
    }

    @Keep
    public synchronized void destroy() {
        EditorSdkLogger.i("CgeScreenEffectWrapper", "destroy");
        // Destroy the old Effect handler
        try {
            if (imageHandler != null) {
                releaseMethod.invoke(imageHandler);
                imageHandler = null;
                currentEffectType = totalNumEnum;
                lastWidth = 0;
                lastHeight = 0;
            }
        } catch (Exception e) {
            EditorSdkLogger.e("CgeScreenEffectWrapper", "Exception caught in destroy(): " + e);
        }

        if (cgeHandler != null) {
            cgeHandler.b();
            cgeHandler = null;
        }
    }
}
