package com.kwai.video.editorsdk2.mediacodec;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) benchmark result: the encoder alignment and
 * one result per tested size.
 */
public interface MediaCodecBenchmarkResult {
    int getEncodeAlignment();

    MediaCodecBenchmarkSizeResult get4kResult();

    MediaCodecBenchmarkSizeResult get1080Result();

    MediaCodecBenchmarkSizeResult get720Result();

    MediaCodecBenchmarkSizeResult get540Result();
}
