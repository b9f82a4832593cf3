package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) data format settings of external filters.
 */
public class ExternalFilterDataFormatConfig {
    public enum CpuDataFormat {
        CPU_DATA_FORMAT_NONE
    }
}
