package com.kwai.video.editorsdk2.mediacodec;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) per-size benchmark result, filled in by
 * MediaCodecBenchmark.
 */
public class MediaCodecBenchmarkSizeResultImpl implements MediaCodecBenchmarkSizeResult {
    public boolean supportEncode;
    public boolean supportDecode;
    public boolean supportMcsDecode;
    public boolean supportMcbbDecode;
    public MediaCodecDecodeType suggestDecodeType;
    public double mcsDecodeScore;
    public double mcbbDecodeScore;
    public double encodeScore;
    public int maxParallelDecodes;

    @Override
    public boolean isSupportEncode() {
        return supportEncode;
    }

    @Override
    public boolean isSupportDecode() {
        return supportDecode;
    }

    @Override
    public boolean isSupportMcsDecode() {
        return supportMcsDecode;
    }

    @Override
    public boolean isSupportMcbbDecode() {
        return supportMcbbDecode;
    }

    @Override
    public MediaCodecDecodeType getSuggestDecodeType() {
        return suggestDecodeType;
    }
}
