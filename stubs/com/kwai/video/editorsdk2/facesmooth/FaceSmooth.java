package com.kwai.video.editorsdk2.facesmooth;

import com.kwai.FaceMagic.nativePort.FMAEAssetsManager;
import com.kwai.video.editorsdk2.AnimatedSubAssetResolver;

import java.util.List;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) face smoothing hook of the MV renderer.
 */
public interface FaceSmooth {
    boolean init(FMAEAssetsManager assetsManager);

    void process(FMAEAssetsManager assetsManager, List<AnimatedSubAssetResolver.SubAssetData> subAssets);

    void release();
}
