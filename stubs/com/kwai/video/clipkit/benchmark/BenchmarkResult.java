package com.kwai.video.clipkit.benchmark;

import java.util.Map;

/**
 * Stand-in for the native ClipKit SDK's benchmark result (stored as JSON): per codec direction,
 * the hardware and software measurements.
 */
public class BenchmarkResult {
    public Detail detail;

    public static class Detail {
        public Codec decode;
        public Codec encode;
    }

    public static class Codec {
        public Map<String, Object> hardware;
        public Map<String, Object> software;
    }
}
