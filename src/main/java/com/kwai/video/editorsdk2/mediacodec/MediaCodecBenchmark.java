/*
 * Measures which video sizes this device's hardware codecs can decode and encode. For each size it
 * copies an H.264 asset clip to a path from native code, runs native decode and encode probes on
 * that clip, and then deletes the clip. Encode benchmarks first find an encoder alignment of 2 or
 * 16 by encoding two small frame sizes. Sizes are tested in the order 4K (optional), 1080, 720,
 * 540. The fast entry points stop at the first size that passes and copy its result to the smaller
 * sizes, while runBenchmark measures every size and reports weighted progress. Parallel probes run
 * on their own threads, joined by a CountDownLatch, and a ProgressAggregator reports the slowest
 * task's progress.
 */
package com.kwai.video.editorsdk2.mediacodec;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@Deprecated
public class MediaCodecBenchmark {

    /**
     * Runs the fast encode pass, then the fast decode pass, and merges them per size. A null
     * context returns an empty result without running either pass.
     */
    public static MediaCodecBenchmarkResult runFastBenchmark(MediaCodecBenchmarkParams params) {
        MediaCodecBenchmarkResultImpl result = new MediaCodecBenchmarkResultImpl();
        if (params.context == null)
            return result;

        MediaCodecBenchmarkResult encodeResult = runFastEncodeBenchmark(params);
        MediaCodecBenchmarkResult decodeResult = runFastDecodeBenchmark(params);

        result.encodeAlignment = encodeResult.getEncodeAlignment();
        result.result4k = combineSizeResults(encodeResult.get4kResult(), decodeResult.get4kResult());
        result.result1080 = combineSizeResults(encodeResult.get1080Result(), decodeResult.get1080Result());
        result.result720 = combineSizeResults(encodeResult.get720Result(), decodeResult.get720Result());
        result.result540 = combineSizeResults(encodeResult.get540Result(), decodeResult.get540Result());

        return result;
    }

    /**
     * Builds one size entry from two separately measured results. Only supportEncode comes from
     * the encode side, and no scores are copied from either side.
     */
    private static MediaCodecBenchmarkSizeResultImpl combineSizeResults(MediaCodecBenchmarkSizeResult encode,
                                                                        MediaCodecBenchmarkSizeResult decode) {
        MediaCodecBenchmarkSizeResultImpl result = new MediaCodecBenchmarkSizeResultImpl();

        result.supportEncode = encode.isSupportEncode();
        result.supportDecode = decode.isSupportDecode();
        result.supportMcsDecode = decode.isSupportMcsDecode();
        result.supportMcbbDecode = decode.isSupportMcbbDecode();
        result.suggestDecodeType = decode.getSuggestDecodeType();

        return result;
    }

    /**
     * Tests sizes from largest to smallest and stops at the first one the encoder handles, filling
     * every smaller size with that same entry, so those sizes are reported without being tested.
     * Below API 18 (JELLY_BEAN_MR2), or with no context, it returns an empty result.
     */
    public static MediaCodecBenchmarkResult runFastEncodeBenchmark(MediaCodecBenchmarkParams params) {
        MediaCodecBenchmarkResultImpl result = new MediaCodecBenchmarkResultImpl();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return result;
        }
        if (params.context == null)
            return result;

        // A null alignment means neither probe size could be encoded, so no size is tested and
        // every size entry is left unset.
        AlignmentMode alignMode = detectAlignmentMode(null);
        if (alignMode == null) {
            return result;
        }
        result.encodeAlignment = alignMode.alignment;

        // 4K is probed only when requested. For example, if 4K fails and 1080 passes, result4k
        // keeps the failed 4K entry while 720 and 540 share the 1080 entry.
        if (params.test4k) {
            result.result4k = benchmarkEncodeSize(params.context, alignMode, SizeMode.K_4K);
            if (result.result4k.isSupportEncode()) {
                result.result1080 = result.result4k;
                result.result720 = result.result4k;
                result.result540 = result.result4k;

                return result;
            }
        }

        result.result1080 = benchmarkEncodeSize(params.context, alignMode, SizeMode.K_1080);
        if (result.result1080.isSupportEncode()) {
            result.result720 = result.result1080;
            result.result540 = result.result1080;
            return result;
        }

        result.result720 = benchmarkEncodeSize(params.context, alignMode, SizeMode.K_720);
        if (result.result720.isSupportEncode()) {
            result.result540 = result.result720;
            return result;
        }

        result.result540 = benchmarkEncodeSize(params.context, alignMode, SizeMode.K_540);

        return result;
    }

    /**
     * Uses the same top-down cascade as the encode pass but checks decode support. There is no
     * alignment probe, since the decode tests use only the copied clip.
     */
    public static MediaCodecBenchmarkResult runFastDecodeBenchmark(MediaCodecBenchmarkParams params) {
        MediaCodecBenchmarkResultImpl result = new MediaCodecBenchmarkResultImpl();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return result;
        }
        if (params.context == null)
            return result;

        if (params.test4k) {
            result.result4k = benchmarkDecodeSize(params.context, SizeMode.K_4K);
            if (result.result4k.isSupportDecode()) {
                result.result1080 = result.result4k;
                result.result720 = result.result4k;
                result.result540 = result.result4k;

                return result;
            }
        }

        result.result1080 = benchmarkDecodeSize(params.context, SizeMode.K_1080);
        if (result.result1080.isSupportDecode()) {
            result.result720 = result.result1080;
            result.result540 = result.result1080;
            return result;
        }

        result.result720 = benchmarkDecodeSize(params.context, SizeMode.K_720);
        if (result.result720.isSupportDecode()) {
            result.result540 = result.result720;
            return result;
        }

        result.result540 = benchmarkDecodeSize(params.context, SizeMode.K_540);

        return result;
    }

    private static boolean copyAssetForMode(Context context, String file,
                                            SizeMode mode) {
        return copyAssetFile(context, mode, file);
    }

    /**
     * Copies this size's clip, tries both decoder types on it with skip ratio 0.2 and a 5 second
     * limit, and deletes the file before returning. A failed copy returns an entry with nothing
     * set.
     */
    private static MediaCodecBenchmarkSizeResultImpl benchmarkDecodeSize(Context context, SizeMode mode) {
        MediaCodecBenchmarkSizeResultImpl result = new MediaCodecBenchmarkSizeResultImpl();

        String fileName = createTestVideoPathNative();
        if (!copyAssetForMode(context, fileName, mode)) {
            deleteTestFile(fileName);
            return result;
        }

        // test decode
        TestResult mcsResult = checkDecode(fileName, MediaCodecDecodeType.K_MCS, 0.2, 5.0, null);
        TestResult mcbbResult = checkDecode(fileName, MediaCodecDecodeType.K_MCBB, 0.2, 5.0, null);

        result.supportDecode = mcsResult.success || mcbbResult.success;
        result.supportMcsDecode = mcsResult.success;
        result.supportMcbbDecode = mcbbResult.success;
        // MCS is suggested only if it passed and either MCBB failed or MCS scored strictly higher.
        // With equal scores, for example 30 and 30, MCBB wins. When neither type passes,
        // suggestDecodeType is left unset.
        if (result.supportDecode) {
            result.suggestDecodeType = mcsResult.success && (!mcbbResult.success || mcsResult.decodeScore > mcbbResult.decodeScore)
                ? MediaCodecDecodeType.K_MCS : MediaCodecDecodeType.K_MCBB;
        }

        deleteTestFile(fileName);

        return result;
    }

    /**
     * Encodes at this size's aligned test dimensions while one decoder plays the copied clip, so
     * support means the encoder works alongside a concurrent decode. A null alignment or a failed
     * copy gives an entry with nothing set.
     */
    private static MediaCodecBenchmarkSizeResultImpl benchmarkEncodeSize(Context context,
                                                                         AlignmentMode alignmentMode,
                                                                         SizeMode sizeMode) {
        MediaCodecBenchmarkSizeResultImpl result = new MediaCodecBenchmarkSizeResultImpl();
        if (alignmentMode == null) {
            return result;
        }

        String fileName = createTestVideoPathNative();
        if (!copyAssetForMode(context, fileName, sizeMode)) {
            deleteTestFile(fileName);
            return result;
        }

        // 4K is encoded at the 1080 test dimensions, so a 4K pass here shows that the 4K clip
        // decodes while a 1080-size encode runs.
        SizeMode testSizeMode = sizeMode;
        if (testSizeMode == SizeMode.K_4K) {
            testSizeMode = SizeMode.K_1080;
        }
        // test encode
        TestResult encodeResult = runParallelTests(fileName, getTestWidth(alignmentMode, testSizeMode),
            getTestHeight(alignmentMode, testSizeMode), MediaCodecDecodeType.K_MCS, 1, 1,
            5.0, 5.0, 0.2, null);

        // runParallelTests combines the encode and decode groups separately, so a failure in
        // either the encoder or the concurrent decoder clears supportEncode.
        result.supportEncode = encodeResult.encodeSuccess && encodeResult.success;

        deleteTestFile(fileName);

        return result;
    }

    /**
     * Receives progress as a fraction; the benchmark methods here report 0 at the start and 1 at
     * the end.
     */
    public static interface OnProgressListener {
        public void onProgress(float progress);
    }

    /**
     * Measures every size without stopping early. Each stage's 0 to 1 progress is mapped onto a
     * slice of the overall range: alignment 0 to 0.05, 4K 0.05 to 0.40, 1080 0.40 to 0.65, 720
     * 0.65 to 0.85 and 540 0.85 to 1.0.
     */
    public static MediaCodecBenchmarkResult runBenchmark(final MediaCodecBenchmarkParams params,
                                                         final OnProgressListener progressListener) {
        // Reporting 0 first and 1 on every return path makes the caller's progress start and
        // finish, including on the early exits below.
        if (progressListener != null) {
            progressListener.onProgress(0.0f);
        }

        MediaCodecBenchmarkResultImpl result = new MediaCodecBenchmarkResultImpl();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (progressListener != null)
                progressListener.onProgress(1.0f);
            return result;
        }
        if (params.context == null) {
            if (progressListener != null)
                progressListener.onProgress(1.0f);
            return result;
        }

        AlignmentMode alignMode = detectAlignmentMode(new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null) {
                    // For example, an alignment stage at 0.6 reports 0.6 × 0.05 = 0.03 overall.
                    progressListener.onProgress(progress * 0.05f);
                }
            }
        });
        // A null alignment is still passed to each size, which then skips its encode test but
        // still measures decoding.
        if (alignMode != null) {
            result.encodeAlignment = alignMode.alignment;
        }


        // Without 4K, the reported progress jumps from 0.05 straight to the 1080 slice at 0.40.
        if (params.test4k) {
            result.result4k = benchmarkEncodeSizeWithProgress(params.context, alignMode, SizeMode.K_4K, new OnProgressListener() {
                @Override
                public void onProgress(float progress) {
                    if (progressListener != null) {
                        progressListener.onProgress(0.05f + progress * 0.35f);
                    }
                }
            });
        }
        result.result1080 = benchmarkEncodeSizeWithProgress(params.context, alignMode, SizeMode.K_1080, new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null) {
                    progressListener.onProgress(0.4f + progress * 0.25f);
                }
            }
        });
        result.result720 = benchmarkEncodeSizeWithProgress(params.context, alignMode, SizeMode.K_720, new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null) {
                    progressListener.onProgress(0.65f + progress * 0.20f);
                }
            }
        });
        result.result540 = benchmarkEncodeSizeWithProgress(params.context, alignMode, SizeMode.K_540, new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null) {
                    progressListener.onProgress(0.85f + progress * 0.15f);
                }
            }
        });

        if (progressListener != null) {
            progressListener.onProgress(1.0f);
        }
        return result;
    }

    /**
     * Runs up to four stages on one copied clip and maps them onto this size's progress: MCS
     * decode 0.2 to 0.4, MCBB decode 0.4 to 0.6, the two-decoder parallel test 0.6 to 0.7, and
     * encode 0.7 to 1.0. Unlike the fast path, it keeps the decode and encode scores.
     */
    private static MediaCodecBenchmarkSizeResult benchmarkEncodeSizeWithProgress(Context context,
                                                                              final AlignmentMode alignmentMode,
                                                                              SizeMode sizeMode,
                                                                              final OnProgressListener progressListener) {
        MediaCodecBenchmarkSizeResultImpl result = new MediaCodecBenchmarkSizeResultImpl();
        String fileName = createTestVideoPathNative();
        if (!copyAssetForMode(context, fileName, sizeMode)) {
            return result;
        }

        // Uses skip ratio 1.0 here, where the fast decode test uses 0.2.
        TestResult mcsResult = checkDecode(fileName, MediaCodecDecodeType.K_MCS, 1.0, 5.0, new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null)
                    progressListener.onProgress(0.2f + progress * 0.2f);
            }
        });

        result.supportMcsDecode = mcsResult.success;
        // One working decoder type is enough for supportDecode with one decode at a time; the
        // parallel test below may raise maxParallelDecodes to two.
        if (result.supportMcsDecode) {
            result.mcsDecodeScore = mcsResult.decodeScore;

            result.maxParallelDecodes = 1;
            result.supportDecode = true;
        }

        TestResult mcbbResult = checkDecode(fileName, MediaCodecDecodeType.K_MCBB, 1.0, 5.0, new OnProgressListener() {
            @Override
            public void onProgress(float progress) {
                if (progressListener != null)
                    progressListener.onProgress(0.4f + progress * 0.2f);
            }
        });

        result.supportMcbbDecode = mcbbResult.success;
        if (result.supportMcbbDecode) {
            result.mcbbDecodeScore = mcbbResult.decodeScore;

            result.maxParallelDecodes = 1;
            result.supportDecode = true;
        }

        if (result.supportMcsDecode || result.supportMcbbDecode) {
            // Two decoders of one type run together with no encoder (width and height 0, encode
            // count 0) and a 0.5 threshold. The type is MCS when only MCS passed, MCBB when only
            // MCBB passed or MCBB scored higher, and otherwise MCS, so a tie such as 40 and 40
            // picks MCS here, unlike benchmarkDecodeSize.
            TestResult decodeResult = runParallelTests(fileName, 0, 0,
                (result.supportMcsDecode && !result.supportMcbbDecode) ? MediaCodecDecodeType.K_MCS :
                    ((!result.supportMcsDecode && result.supportMcbbDecode) || !(result.mcsDecodeScore >= result.mcbbDecodeScore)) ?
                        MediaCodecDecodeType.K_MCBB : MediaCodecDecodeType.K_MCS, 2, 0, 5.0, 0, 0.5,
                new OnProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        if (progressListener != null)
                            progressListener.onProgress(0.6f + progress * 0.1f);
                    }
                });
            // Both parallel decodes must succeed for maxParallelDecodes to become 2.
            if (decodeResult.success) {
                result.maxParallelDecodes = 2;
            }

            // Uses the same rule as the parallel decode type above, so the suggestion matches the
            // type just tested together.
            result.suggestDecodeType = (result.supportMcsDecode && !result.supportMcbbDecode) ? MediaCodecDecodeType.K_MCS :
                ((!result.supportMcsDecode && result.supportMcbbDecode) || !(result.mcsDecodeScore >= result.mcbbDecodeScore)) ?
                    MediaCodecDecodeType.K_MCBB : MediaCodecDecodeType.K_MCS;
        }

        // Without a detected alignment, encoding is skipped and supportEncode is left unset.
        if (alignmentMode != null) {
            SizeMode testSizeMode = sizeMode;
            if (testSizeMode == SizeMode.K_4K) {
                testSizeMode = SizeMode.K_1080;
            }
            // test encode
            TestResult encodeResult = runParallelTests(fileName, getTestWidth(alignmentMode, testSizeMode),
                getTestHeight(alignmentMode, testSizeMode), MediaCodecDecodeType.K_MCS, 1, 1,
                5.0, 5.0, 1.0, new OnProgressListener() {
                    @Override
                    public void onProgress(float progress) {
                        if (progressListener != null) {
                            progressListener.onProgress(0.7f + progress * 0.3f);
                        }
                    }
                });
            // The encode score is kept only when both the encode and its concurrent decode passed.
            result.supportEncode = encodeResult.encodeSuccess && encodeResult.success;
            if (result.supportEncode) {
                result.encodeScore = encodeResult.encodeScore;
            }
        }

        deleteTestFile(fileName);

        if (progressListener != null)
            progressListener.onProgress(1.0f);

        return result;
    }

    /**
     * Empty or null paths are ignored, and the outcome of the delete is not checked.
     */
    private static void deleteTestFile(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return;

        File f = new File(fileName);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Encoder frame-size alignment chosen by detectAlignmentMode; its number is what is reported
     * as encodeAlignment.
     */
    enum AlignmentMode {
        K_2_ALIGNMENT(2),
        K_16_ALIGNMENT(16);

        AlignmentMode(int a) {
            alignment = a;
        }

        private int alignment;
    }

    /**
     * Tries 538x958 first, whose sides are even but not multiples of 16 (538 = 16 × 33 + 10), and
     * reports 2-alignment if it encodes. Otherwise it tries 544x960 (16 × 34 by 16 × 60) for
     * 16-alignment, and returns null if neither encodes. Both probes use a 1 second limit and
     * share one listener.
     */
    static private AlignmentMode detectAlignmentMode(final OnProgressListener progressListener) {
        // try 538x958
        TestResult result = checkHWEncode(538, 958, 5.0, 1.0, progressListener);
        if (result.encodeSuccess) {
            return AlignmentMode.K_2_ALIGNMENT;
        }

        // try 544x960
        result = checkHWEncode(544, 960, 5.0, 1.0, progressListener);
        if (result.encodeSuccess) {
            return AlignmentMode.K_16_ALIGNMENT;
        }

        return null;
    }

    enum SizeMode {
        K_4K,
        K_1080,
        K_720,
        K_540
    }

    /**
     * For 2-alignment each side is the nominal size minus 2, for example 1078 for 1080, which
     * keeps it even but off every multiple of 16. For 16-alignment each side is a multiple of 16,
     * so 1080 becomes 1072 (16 × 67). Anything other than K_2_ALIGNMENT takes the second branch.
     */
    static private int getTestWidth(AlignmentMode alignmentMode, SizeMode sizeMode) {
        int width;
        if (alignmentMode == AlignmentMode.K_2_ALIGNMENT) {
            if (sizeMode == SizeMode.K_4K) {
                width = 2158;
            } else if (sizeMode == SizeMode.K_1080) {
                width = 1078;
            } else if (sizeMode == SizeMode.K_720) {
                width = 718;
            } else {
                width = 538;
            }
        } else {
            if (sizeMode == SizeMode.K_4K) {
                width = 2160;
            } else if (sizeMode == SizeMode.K_1080) {
                width = 1072;
            } else if (sizeMode == SizeMode.K_720) {
                width = 720;
            } else {
                width = 544;
            }
        }
        return width;
    }

    /**
     * Heights follow the same rule as getTestWidth: 1918 against 1920 for 2-alignment, and exact
     * multiples of 16 such as 1920 = 16 × 120 for 16-alignment.
     */
    static private int getTestHeight(AlignmentMode alignmentMode, SizeMode sizeMode) {
        int height;
        if (alignmentMode == AlignmentMode.K_2_ALIGNMENT) {
            if (sizeMode == SizeMode.K_4K) {
                height = 3838;
            } else if (sizeMode == SizeMode.K_1080) {
                height = 1918;
            } else if (sizeMode == SizeMode.K_720) {
                height = 1278;
            } else {
                height = 958;
            }
        } else {
            if (sizeMode == SizeMode.K_4K) {
                height = 3840;
            } else if (sizeMode == SizeMode.K_1080) {
                height = 1920;
            } else if (sizeMode == SizeMode.K_720) {
                height = 1280;
            } else {
                height = 960;
            }
        }
        return height;
    }

    /**
     * Copies the H.264 asset clip matching the size to fileName. If the copy throws, it logs the
     * error and returns false.
     */
    static private boolean copyAssetFile(Context context, SizeMode sizeMode, String fileName) {
        try {
            if (sizeMode == SizeMode.K_4K) {
                MediaCodecUtil.copyAsset(context.getAssets(), "h264_4k.mp4", fileName);
            } else if (sizeMode == SizeMode.K_1080) {
                MediaCodecUtil.copyAsset(context.getAssets(), "h264_1080.mp4", fileName);
            } else if (sizeMode == SizeMode.K_720) {
                MediaCodecUtil.copyAsset(context.getAssets(), "h264_720.mp4", fileName);
            } else if (sizeMode == SizeMode.K_540) {
                MediaCodecUtil.copyAsset(context.getAssets(), "h264_540.mp4", fileName);
            }
        } catch (Exception e) {
            EditorSdkLogger.e("MediaCodecBenchmark", "Copy asset file failed: ", e);
            return false;
        }
        return true;
    }

    /**
     * Starts decodeCount decode threads in slots 0 to decodeCount - 1 and encodeCount encode
     * threads in the slots after them, then waits for all of them on a latch. The merged result
     * has success as the AND of the decode successes and decodeScore as their minimum;
     * encodeSuccess and encodeScore are combined the same way for the encodes.
     */
    static private TestResult runParallelTests(final String fileName,
                                               final int encodeWidth,
                                               final int encodeHeight,
                                               final MediaCodecDecodeType decodeType,
                                               final int decodeCount,
                                               final int encodeCount,
                                               final double decodeMaxDuration,
                                               final double encodeMaxDuration,
                                               final double threshold,
                                               final OnProgressListener progressListener) {
        final int testCount = decodeCount + encodeCount;
        // The latch count equals the task count, and each task counts down once when it finishes.
        final CountDownLatch doneSignal = new CountDownLatch(testCount);
        final TestResult results[] = new TestResult[testCount];

        ProgressAggregator progressAggregator = new ProgressAggregator(testCount, progressListener);

        for (int i = 0; i < decodeCount; ++i) {
            results[i] = new TestResult();
            DecodeBenchmarkTask check = new DecodeBenchmarkTask(
                    results[i], fileName, threshold, decodeMaxDuration, decodeType,
                    doneSignal, new IndexedProgressListener(i, progressAggregator));
            new Thread(check).start();
        }

        for (int i = decodeCount; i < testCount; ++i) {
            results[i] = new TestResult();
            EncodeBenchmarkTask check = new EncodeBenchmarkTask(
                     results[i], encodeWidth, encodeHeight, threshold, encodeMaxDuration,
                    doneSignal, new IndexedProgressListener(i, progressAggregator));
            new Thread(check).start();
        }

        try {
            doneSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Both flags start true, so an empty group passes; for example, with encodeCount 0,
        // encodeSuccess stays true.
        TestResult ret  = new TestResult();
        ret.success = true;
        ret.encodeSuccess = true;
        for (int i = 0; i < decodeCount; ++i) {
            // Seeding from the first result keeps Math.min from comparing against the default 0;
            // two decodes scoring 30 and 24 give 24.
            if (i == 0)
                ret.decodeScore = results[i].decodeScore;
            ret.success = ret.success && results[i].success;
            ret.decodeScore = Math.min(ret.decodeScore, results[i].decodeScore);
        }

        for (int i = decodeCount; i < testCount; ++i) {
            if (i == decodeCount)
                ret.encodeScore = results[i].encodeScore;
            ret.encodeSuccess = ret.encodeSuccess && results[i].encodeSuccess;
            ret.encodeScore = Math.min(ret.encodeScore, results[i].encodeScore);
        }

        return ret;
    }

    /**
     * Runs one encode probe on its own thread and writes the outcome into its own slot of the
     * shared results array.
     */
    static class EncodeBenchmarkTask implements Runnable {
        private TestResult result;
        private int width;
        private int height;
        private CountDownLatch doneLatch;
        private double maxSeconds;
        private double threshold;
        private OnProgressListener progressListener;

        EncodeBenchmarkTask(TestResult result, int width, int height, double maxSeconds, double threshold,
                               CountDownLatch doneSignal, OnProgressListener progressListener) {
            this.result = result;
            this.width = width;
            this.height = height;
            this.threshold = threshold;
            this.maxSeconds = maxSeconds;
            this.doneLatch = doneSignal;
            this.progressListener = progressListener;
        }

        @Override
        public void run() {
            TestResult rawResult = checkHWEncode(width, height, threshold, maxSeconds, progressListener);
            result.encodeSuccess = rawResult.encodeSuccess;
            result.encodeScore = rawResult.encodeScore;
            // Counting down after the writes makes them visible to the thread returning from
            // await, as CountDownLatch guarantees.
            doneLatch.countDown();
        }
    }

    /**
     * Decode counterpart of EncodeBenchmarkTask, filling success and decodeScore in its slot.
     */
    static class DecodeBenchmarkTask implements Runnable {
        private TestResult result;
        private String path;
        private CountDownLatch doneLatch;
        private MediaCodecDecodeType decodeType;
        private double maxSeconds;
        private OnProgressListener progressListener;
        private double threshold;

        DecodeBenchmarkTask(TestResult result,
                            String path,
                            double threshold,
                            double maxSeconds,
                            MediaCodecDecodeType type,
                            CountDownLatch doneLatch,
                            OnProgressListener progressListener) {
            this.result = result;
            this.path = path;
            this.doneLatch = doneLatch;
            this.decodeType = type;
            this.maxSeconds = maxSeconds;
            this.progressListener = progressListener;
            this.threshold = threshold;
        }


        @Override
        public void run() {
            TestResult rawResult = checkDecode(path, decodeType, threshold, maxSeconds, progressListener);
            result.success = rawResult.success;
            result.decodeScore = rawResult.decodeScore;
            doneLatch.countDown();
        }
    }

    // Reports the minimum progress over all parallel tasks
    static class ProgressAggregator {
        /**
         * Holds the latest progress value for each task, indexed like the results array.
         */
        private float progress[];
        /**
         * Holds the last reported minimum, starting at 0, so while every task is still at 0
         * nothing is reported.
         */
        private float minProgress;
        private OnProgressListener listener;

        ProgressAggregator(int taskCount, OnProgressListener listener) {
            this.progress = new float[taskCount];
            this.listener = listener;
        }

        /**
         * Stores the task's value and reports the minimum over all tasks only when that minimum
         * changes. For example, with tasks at 0.5 and 0.2 it reports 0.2, and when the second
         * moves to 0.6 it reports 0.5.
         */
        public void updateProgress(int index, float progress) {
            this.progress[index] = progress;

            float currentMinProgress = Float.MAX_VALUE;
            for (float v: this.progress) {
                currentMinProgress = Math.min(currentMinProgress, v);
            }

            if (currentMinProgress != minProgress) {
                minProgress = currentMinProgress;
                if (this.listener != null) {
                    this.listener.onProgress(minProgress);
                }
            }
        }
    }

    /**
     * Tags a task's progress with its slot so the aggregator knows which entry to update.
     */
    static class IndexedProgressListener implements OnProgressListener {
        private int index;
        private ProgressAggregator aggregator;

        IndexedProgressListener(int index, ProgressAggregator aggregator) {
            this.index = index;
            this.aggregator = aggregator;
        }

        @Override
        public void onProgress(float progress) {
            aggregator.updateProgress(index, progress);
        }
    }

    /**
     * Holds one probe's outcome: success and decodeScore are filled by decode probes,
     * encodeSuccess and encodeScore by encode probes.
     */
    static class TestResult {
        boolean success;
        double decodeScore;
        boolean encodeSuccess;
        double encodeScore;
        double decodeRatio;

        private TestResult() {}
    }

    /**
     * Returns the path that each benchmark copies its test clip to.
     */
    static private native String createTestVideoPathNative();

    /**
     * score and ratio are one-element arrays that the native side fills as output values.
     */
    static private native boolean checkVideoDecodeNative(String videoPath, int decodeType, double skipRatio,
                                                         double maxTimeInSeconds, double[] score, double[] ratio,
                                                         OnProgressListener progressListener);

    static private native boolean checkVideoHWEncodeNative(int width, int height, int bitrate, double maxTimeInSeconds,
                                                           double earlyExitRatio, double[] score, OnProgressListener progressListener);

    /**
     * Wraps the native decode probe, passing decodeType as its integer value and reading the score
     * and ratio back from the output arrays.
     */
    private static TestResult checkDecode(String path,
                                          MediaCodecDecodeType decodeType,
                                          double skipRatio,
                                          double maxDuration,
                                          final OnProgressListener progressListener) {
        TestResult result = new TestResult();
        double score[] = new double[1];
        double ratio[] = new double[1];
        result.success = checkVideoDecodeNative(path, decodeType.getValue(), skipRatio, maxDuration, score, ratio,
            progressListener);
        result.decodeScore = score[0];
        result.decodeRatio = ratio[0];
        return result;
    }

    /**
     * skipRatio is handed to the native call as its early-exit ratio, and the bitrate is chosen
     * from the frame area.
     */
    private static TestResult checkHWEncode(int width,
                                            int height,
                                            double skipRatio,
                                            double maxDuration,
                                            OnProgressListener progressListener) {
        TestResult result = new TestResult();
        double score[] = new double[1];
        result.encodeSuccess = checkVideoHWEncodeNative(width, height, getBitrateForResolution(width, height), maxDuration,
            skipRatio, score, progressListener);
        result.encodeScore = score[0];
        return result;
    }

    /**
     * Picks a bitrate tier by pixel count. For example, 1072x1920 gives 2,058,240 pixels, at least
     * 2,025,856, so 20000; 718x1278 gives 917,604, so 10000; 538x958 gives 515,404, so 5000.
     */
    private static int getBitrateForResolution(int width, int height) {
        int bitrate;
        int pixels = width * height;
        if (pixels >= 8198656) {
            bitrate = 40000;
        } else if (pixels >= 2025856) { // 1080p
            bitrate = 20000;
        } else if (pixels >= 889856) { // 720p
            bitrate = 10000;
        } else { // 540p
            bitrate = 5000;
        }
        return bitrate;
    }
}
