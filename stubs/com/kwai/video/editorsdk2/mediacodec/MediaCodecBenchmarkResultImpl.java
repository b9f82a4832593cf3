package com.kwai.video.editorsdk2.mediacodec;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) benchmark result, filled in by
 * MediaCodecBenchmark; sizes never tested report no support.
 */
public class MediaCodecBenchmarkResultImpl implements MediaCodecBenchmarkResult {
    public int encodeAlignment;
    public MediaCodecBenchmarkSizeResult result4k = new MediaCodecBenchmarkSizeResultImpl();
    public MediaCodecBenchmarkSizeResult result1080 = new MediaCodecBenchmarkSizeResultImpl();
    public MediaCodecBenchmarkSizeResult result720 = new MediaCodecBenchmarkSizeResultImpl();
    public MediaCodecBenchmarkSizeResult result540 = new MediaCodecBenchmarkSizeResultImpl();

    @Override
    public int getEncodeAlignment() {
        return encodeAlignment;
    }

    @Override
    public MediaCodecBenchmarkSizeResult get4kResult() {
        return result4k;
    }

    @Override
    public MediaCodecBenchmarkSizeResult get1080Result() {
        return result1080;
    }

    @Override
    public MediaCodecBenchmarkSizeResult get720Result() {
        return result720;
    }

    @Override
    public MediaCodecBenchmarkSizeResult get540Result() {
        return result540;
    }
}
