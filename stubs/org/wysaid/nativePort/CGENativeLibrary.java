package org.wysaid.nativePort;

/**
 * Stand-in for the CGE image library's (android-gpuimage-plus, JitPack only) native entry point:
 * only its blend modes, which the MV bridge selects.
 */
public class CGENativeLibrary {
    /**
     * Fewer modes than the library's enum, so ordinals differ.
     */
    public enum BlendMode {
        CGE_BLEND_MIX,
        CGE_BLEND_ADD,
        CGE_BLEND_MULTIPLY,
        CGE_BLEND_SCREEN
    }
}
