/*
 * Holds the video size, sample aspect ratio, rotation, aspect-ratio mode and last measured size
 * that KwaiPlayerTexture.onMeasure reads and writes. All fields start at 0.
 */
package com.android.kwai.foundation.player;

import android.view.View;

import java.lang.ref.WeakReference;

final class VideoMeasureState {

    private WeakReference<View> viewRef;

    public VideoMeasureState(View v) {
        viewRef = new WeakReference<>(v);
    }

    int aspectRatioMode = 0;
    int videoWidth;
    int videoHeight;
    int sarNum;
    int sarDen;
    int videoRotation;
    int measuredWidth;
    int measuredHeight;
}
