/*
 * A TextureView that hands its Surface to a bound KwaiPlayer and sizes itself from the video
 * fields in a VideoMeasureState. It registers itself as its own SurfaceTextureListener, stores any
 * caller's listener in surfaceListener, and forwards each callback to it after doing its own work.
 * bindPlayer and onSurfaceTextureAvailable may come in either order, and whichever runs second
 * passes the surface to the player. onMeasure swaps the measure specs for 90 and 270 degree
 * rotation, then applies aspectRatioMode to choose the final size.
 */
package com.android.kwai.foundation.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

public class KwaiPlayerTexture
        extends TextureView
        implements TextureView.SurfaceTextureListener {

    private KwaiPlayer player;
    /**
     * Shared with onMeasure and setAspectRatio. aspectRatioMode starts at 0, and with no video
     * size known, the view falls back to default sizes.
     */
    private VideoMeasureState sizeState = new VideoMeasureState(this);
    private Surface surface;
    private SurfaceTextureListener surfaceListener;

    public KwaiPlayerTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because this class's override only stores the listener; going through the
        // override would leave the view with no registered listener.
        super.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                          int width,
                                          int height) {
        // A new Surface is made on each availability event and kept so that a later bindPlayer can
        // use it.
        surface = new Surface(surfaceTexture);

        if (player != null) {
            player.setSurface(surface);
        }

        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                            int width,
                                            int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        surface = null;
        if (player != null) {
            // KwaiPlayer.setSurface ignores null, so this call leaves the player's previous
            // surface in place.
            player.setSurface(null);
        }

        if (surfaceListener != null) {
            return surfaceListener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        // When no caller listener is set, returning true lets TextureView release the
        // SurfaceTexture itself. When a listener is set, its return value decides.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceTextureUpdated(surfaceTexture);
        }
    }

    @Override
    public final void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        surfaceListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        VideoMeasureState s = sizeState;
        // A rotated video is measured against swapped specs, and all the size math below works in
        // that swapped space.
        if (s.videoRotation == 90 || s.videoRotation == 270) {
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // View.getDefaultSize returns the spec size for AT_MOST or EXACTLY and the video size for
        // UNSPECIFIED. These values are used only when the video size is unknown.
        int defaultWidth = getDefaultSize(s.videoWidth, widthMeasureSpec);
        int defaultHeight = getDefaultSize(s.videoHeight, heightMeasureSpec);

        // 填满父布局模式(3)时直接使用测量规格
        int dstWidth = widthMeasureSpec;
        int dstHeight = heightMeasureSpec;

        if (s.aspectRatioMode != 3) {
            if (s.videoWidth > 0 && s.videoHeight > 0) {
                int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

                // Both specs are bounds, so the display ratio is compared with the ratio of the
                // bounds. Example: a 1920x1080 video gives 1.78, a 1080x1920 bound gives 0.5625,
                // and so shouldBeWider is true.
                if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
                    float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                    float displayAspectRatio;
                    switch (s.aspectRatioMode) {
                        case 4:
                            displayAspectRatio = 16.0F / 9.0F;
                            if (s.videoRotation == 90 || s.videoRotation == 270) {
                                displayAspectRatio = 1.0F / displayAspectRatio;
                            }
                            break;
                        case 5:
                            displayAspectRatio = 4.0F / 3.0F;
                            if (s.videoRotation == 90 || s.videoRotation == 270) {
                                displayAspectRatio = 1.0F / displayAspectRatio;
                            }
                            break;
                        default:
                            displayAspectRatio = (float) s.videoWidth / (float) s.videoHeight;
                            // The sample aspect ratio scales the ratio; for example, 720x576 with
                            // 16/15 gives 1.25 × 16/15 = 1.33.
                            if (s.sarNum > 0 && s.sarDen > 0) {
                                displayAspectRatio = displayAspectRatio * s.sarNum / s.sarDen;
                            }
                    }

                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                    switch (s.aspectRatioMode) {
                        case 0:
                        case 4:
                        case 5:
                            // Modes 0, 4 and 5 fit inside the bounds. In the example above, the
                            // width becomes 1080 and the height 1080 / 1.78 = 607.
                            if (shouldBeWider) {
                                dstWidth = widthSpecSize;
                                dstHeight = (int) ((float) dstWidth / displayAspectRatio);
                            } else {
                                dstHeight = heightSpecSize;
                                dstWidth = (int) ((float) dstHeight * displayAspectRatio);
                            }
                            break;
                        case 1:
                            // Mode 1 fills the bounds, and the other side may exceed them. In the
                            // same example, the height becomes 1920 and the width 3413.
                            if (shouldBeWider) {
                                dstHeight = heightSpecSize;
                                dstWidth = (int) ((float) dstHeight * displayAspectRatio);
                            } else {
                                dstWidth = widthSpecSize;
                                dstHeight = (int) ((float) dstWidth / displayAspectRatio);
                            }
                            break;
                        default:
                            // Other modes also fit, but never exceed the video's own size. For
                            // example, a 640x360 video in 1080x1920 stays at 640x360.
                            if (shouldBeWider) {
                                dstWidth = Math.min(s.videoWidth, widthSpecSize);
                                dstHeight = (int) ((float) dstWidth / displayAspectRatio);
                            } else {
                                dstHeight = Math.min(s.videoHeight, heightSpecSize);
                                dstWidth = (int) ((float) dstHeight * displayAspectRatio);
                            }
                    }

                } else if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                    // Compares cross-products in integers rather than floats. For example, a
                    // 1920x1080 video in an exact 1000x1000 area gives 1000x562.
                    if (s.videoWidth * heightSpecSize < s.videoHeight * widthSpecSize) {
                        dstWidth = heightSpecSize * s.videoWidth / s.videoHeight;
                        dstHeight = heightSpecSize;
                    } else if (s.videoWidth * heightSpecSize > s.videoHeight * widthSpecSize) {
                        dstWidth = widthSpecSize;
                        dstHeight = widthSpecSize * s.videoHeight / s.videoWidth;
                    } else {
                        dstWidth = widthSpecSize;
                        dstHeight = heightSpecSize;
                    }
                } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                    // The height follows the video ratio and is capped only when the height spec
                    // is AT_MOST, in which case the capped result no longer keeps that ratio.
                    dstWidth = widthSpecSize;
                    dstHeight = dstWidth * s.videoHeight / s.videoWidth;
                    if (heightSpecMode == MeasureSpec.AT_MOST && dstHeight > heightSpecSize) {
                        dstHeight = heightSpecSize;
                    }
                } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                    dstHeight = heightSpecSize;
                    dstWidth = dstHeight * s.videoWidth / s.videoHeight;
                    if (widthSpecMode == MeasureSpec.AT_MOST && dstWidth > widthSpecSize) {
                        dstWidth = widthSpecSize;
                    }
                } else {
                    // Starts from the video size and shrinks it to each AT_MOST bound while
                    // keeping the ratio. With both specs UNSPECIFIED, the video size is used
                    // unchanged.
                    dstWidth = s.videoWidth;
                    dstHeight = s.videoHeight;
                    if (heightSpecMode == MeasureSpec.AT_MOST && dstHeight > heightSpecSize) {
                        dstHeight = heightSpecSize;
                        dstWidth = dstHeight * s.videoWidth / s.videoHeight;
                    }

                    if (widthSpecMode == MeasureSpec.AT_MOST && dstWidth > widthSpecSize) {
                        dstWidth = widthSpecSize;
                        dstHeight = dstWidth * s.videoHeight / s.videoWidth;
                    }
                }
            } else {
                dstWidth = defaultWidth;
                dstHeight = defaultHeight;
            }

        }

        // Stored in the shared state before being applied, so the last measured size can be read
        // from sizeState.
        s.measuredWidth = dstWidth;
        s.measuredHeight = dstHeight;
        setMeasuredDimension(sizeState.measuredWidth, sizeState.measuredHeight);
    }

    /**
     * Accepted modes, as onMeasure reads them: 0 fits, 1 fills, 3 uses the specs directly, 4
     * forces 16:9, 5 forces 4:3, and any other value fits without enlarging past the video size.
     * Modes 4 and 5 take effect only when both specs are AT_MOST.
     */
    public void setAspectRatio(int aspectRatio) {
        sizeState.aspectRatioMode = aspectRatio;
        requestLayout();
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Passes an existing surface at once. Binding null only clears the field and does not detach
     * the old player's surface.
     */
    public final void bindPlayer(KwaiPlayer player) {
        this.player = player;
        if (this.player != null && surface != null) {
            this.player.setSurface(surface);
        }
    }

    public KwaiPlayer getBindedPlayer() {
        return player;
    }
}
