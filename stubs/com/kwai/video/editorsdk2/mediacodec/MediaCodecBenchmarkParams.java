package com.kwai.video.editorsdk2.mediacodec;

import android.content.Context;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) benchmark input: the context whose assets hold
 * the test clips, and whether 4K is tried.
 */
public class MediaCodecBenchmarkParams {
    public Context context;
    public boolean test4k;
}
