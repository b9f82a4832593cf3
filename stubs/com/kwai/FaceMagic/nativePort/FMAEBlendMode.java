package com.kwai.FaceMagic.nativePort;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Stand-in for the FaceMagic native engine's MV blend modes, each mapped to the CGE blend mode the
 * MV bridge draws with.
 */
public enum FMAEBlendMode {
    Normal(CGENativeLibrary.BlendMode.CGE_BLEND_MIX),
    Add(CGENativeLibrary.BlendMode.CGE_BLEND_ADD),
    Multiply(CGENativeLibrary.BlendMode.CGE_BLEND_MULTIPLY),
    Screen(CGENativeLibrary.BlendMode.CGE_BLEND_SCREEN);

    private final CGENativeLibrary.BlendMode cgeBlendMode;

    FMAEBlendMode(CGENativeLibrary.BlendMode cgeBlendMode) {
        this.cgeBlendMode = cgeBlendMode;
    }

    public CGENativeLibrary.BlendMode toCGEBlendMode() {
        return cgeBlendMode;
    }
}
