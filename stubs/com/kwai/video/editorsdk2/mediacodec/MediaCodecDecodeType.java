package com.kwai.video.editorsdk2.mediacodec;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) decoder kinds: MediaCodec with a Surface
 * (K_MCS) or with byte buffers (K_MCBB); the value is what the native probe takes.
 */
public enum MediaCodecDecodeType {
    K_MCS(0),
    K_MCBB(1);

    private final int value;

    MediaCodecDecodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
