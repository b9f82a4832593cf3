/*
 * TextureView that displays frames drawn by a render thread using an EGL display, config and
 * context supplied by the caller. Surface callbacks, which TextureView delivers on the UI thread,
 * record the current SurfaceTexture and its size under a ReentrantLock and raise surfaceChanged
 * and needsDraw. The render thread then calls drawFrame to draw a texture, renderPendingFrame to
 * clear the view, or releaseSurface. Those methods take the same lock, destroy the EGL window
 * surface after a change and create a new one lazily from the current SurfaceTexture.
 */
package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EditorSdk2AnimatedRenderView extends TextureView {
    /**
     * Only stored and returned here.
     */
    private long assetId;
    private SurfaceTexture surfaceTexture;
    private EGLSurface eglSurface;
    private int viewWidth;
    private int viewHeight;
    /**
     * Guards every surface field shared between the listener callbacks and the render-thread
     * methods. Each method unlocks by hand on every exit, so any new return path must do the same.
     */
    private ReentrantLock lock;
    /**
     * Set by each listener callback; the next draw or clear destroys the old EGL surface before
     * creating one for the new SurfaceTexture.
     */
    private boolean surfaceChanged;
    /**
     * Read by isNeedsDraw without taking the lock; renderPendingFrame clears it only after a
     * successful clear and swap.
     */
    private boolean needsDraw;
    /**
     * Only stored and returned here.
     */
    private boolean keepLastFrame;

    private TextureView.SurfaceTextureListener surfaceTextureListener =
        new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                lock.lock();
                viewWidth = width;
                viewHeight = height;
                surfaceTexture = surface;
                surfaceChanged = true;
                needsDraw = true;
                lock.unlock();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                lock.lock();
                viewWidth = width;
                viewHeight = height;
                surfaceTexture = surface;
                surfaceChanged = true;
                needsDraw = true;
                lock.unlock();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                lock.lock();
                viewWidth = 0;
                viewHeight = 0;
                surfaceTexture = null;
                surfaceChanged = true;
                needsDraw = true;
                lock.unlock();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

    public EditorSdk2AnimatedRenderView(Context context) {
        super(context);
        initView();
    }

    public EditorSdk2AnimatedRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EditorSdk2AnimatedRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Non-opaque, so whatever lies behind the view shows through where nothing is drawn.
        setOpaque(false);
        lock = new ReentrantLock();
        setSurfaceTextureListener(surfaceTextureListener);
    }

    public void setAssetId(long assetId) {
        this.assetId = assetId;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setKeepLastFrame(boolean keepLastFrame) {
        this.keepLastFrame = keepLastFrame;
    }

    public boolean isKeepLastFrame() {
        return keepLastFrame;
    }

    /**
     * Must run on a thread that can make eglContext current. It draws textureId scaled to the view
     * size and swaps buffers.
     */
    void drawFrame(EGL10 egl,
                   EGLDisplay eglDisplay,
                   EGLConfig config,
                   EGLContext eglContext,
                   AnimatedFrameRenderer renderer, final int textureId) {
        lock.lock();
        if (surfaceChanged) {
            EditorSdkLogger.d("EditorSdk2AnimatedRenderView", "surface texture changed!");
            // The old window surface is bound to the previous SurfaceTexture, so it is destroyed
            // before a new one is made.
            if (eglSurface != null) {
                egl.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
            surfaceChanged = false;
        }

        if (surfaceTexture == null) {
            lock.unlock();
            EditorSdkLogger.d("EditorSdk2AnimatedRenderView", "no surface texture in animated render view!");
            return;
        }

        // Created lazily, so the first frame after a change builds the surface for the current
        // SurfaceTexture.
        if (eglSurface == null) {
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, config,
                                                    surfaceTexture, null);
        }

        if (eglSurface == null) {
            lock.unlock();
            EditorSdkLogger.e("EditorSdk2AnimatedRenderView", "Error create egl surface in animated render view!");
            return;
        }

        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            lock.unlock();
            EditorSdkLogger.e("EditorSdk2AnimatedRenderView", "Error make egl surface current in animated render view!");
            return;
        }

        // The size is checked after makeCurrent, so a failure here still leaves this surface
        // current.
        if (viewWidth <= 0 || viewHeight <= 0) {
            lock.unlock();
            EditorSdkLogger.e("EditorSdk2AnimatedRenderView", "Error surface texture size in animated render view!");
            return;
        }

        renderer.drawTexture(textureId, viewWidth, viewHeight);
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        // Set after drawing, so a later renderPendingFrame call will clear the view.
        needsDraw = true;
        lock.unlock();
    }

    boolean isNeedsDraw() {
        return needsDraw;
    }

    /**
     * Clears the view only when needsDraw is set, reusing the same surface recreation steps as
     * drawFrame.
     */
    void renderPendingFrame(EGL10 egl,
                            EGLDisplay eglDisplay,
                            EGLConfig config,
                            EGLContext eglContext,
                            AnimatedFrameRenderer renderer) {
        lock.lock();
        if (needsDraw) {
            // A do-while(false) acts as a block that break can leave, so that the single unlock at
            // the end still runs.
            do {
                if (surfaceChanged) {
                    EditorSdkLogger.d("EditorSdk2AnimatedRenderView", "surface texture changed!");
                    if (eglSurface != null) {
                        egl.eglDestroySurface(eglDisplay, eglSurface);
                        eglSurface = null;
                    }
                    surfaceChanged = false;
                }

                if (surfaceTexture == null) {
                    lock.unlock();
                    EditorSdkLogger.d("EditorSdk2AnimatedRenderView", "no surface texture in animated render view!");
                    return;
                }

                if (eglSurface == null) {
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, config,
                                                            surfaceTexture, null);
                }

                if (eglSurface == null) {
                    lock.unlock();
                    EditorSdkLogger.e("EditorSdk2AnimatedRenderView", "Error create egl surface in animated render view!");
                    return;
                }

                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                    EditorSdkLogger.e("EditorSdk2AnimatedRenderView", "Clear make current fail!");
                    // Breaking here leaves needsDraw true, so the clear is retried on the next
                    // call.
                    break;
                }

                renderer.clear(viewWidth, viewHeight);
                egl.eglSwapBuffers(eglDisplay, eglSurface);
                needsDraw = false;
            } while(false);
        }

        lock.unlock();
    }

    /**
     * Destroys the EGL surface but keeps surfaceTexture, so the next draw recreates a surface from
     * it.
     */
    void releaseSurface(EGL10 egl, EGLDisplay eglDisplay) {
        lock.lock();
        if (eglSurface != null) {
            egl.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
        }
        lock.unlock();
    }
}
