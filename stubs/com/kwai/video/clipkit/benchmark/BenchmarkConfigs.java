package com.kwai.video.clipkit.benchmark;

/**
 * Stand-in for the native ClipKit SDK's benchmark settings (from the ClipKit config): which codec
 * tests the device should run.
 */
public class BenchmarkConfigs {
    public boolean hardwareDecode;
    public boolean softwareDecode;
    public boolean hardwareEncode;
    public boolean softwareEncode;

    public boolean needHardwareDecode() {
        return hardwareDecode;
    }

    public boolean needSoftwareDecode() {
        return softwareDecode;
    }

    public boolean needHardwareEncode() {
        return hardwareEncode;
    }

    public boolean needSoftwareEncode() {
        return softwareEncode;
    }
}
