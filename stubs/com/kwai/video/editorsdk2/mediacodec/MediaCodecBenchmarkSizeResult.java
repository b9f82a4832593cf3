package com.kwai.video.editorsdk2.mediacodec;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) benchmark result for one video size.
 */
public interface MediaCodecBenchmarkSizeResult {
    boolean isSupportEncode();

    boolean isSupportDecode();

    boolean isSupportMcsDecode();

    boolean isSupportMcbbDecode();

    MediaCodecDecodeType getSuggestDecodeType();
}
