package com.kwai.video.editorsdk2.facesmooth;

import com.kwai.FaceMagic.nativePort.FMAEAssetsManager;
import com.kwai.video.editorsdk2.AnimatedSubAssetResolver;

import java.util.List;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) fallback face smoothing: leaves frames as
 * they are.
 */
public class NoOpFaceSmooth implements FaceSmooth {
    @Override
    public boolean init(FMAEAssetsManager assetsManager) {
        return true;
    }

    @Override
    public void process(FMAEAssetsManager assetsManager, List<AnimatedSubAssetResolver.SubAssetData> subAssets) {
    }

    @Override
    public void release() {
    }
}
