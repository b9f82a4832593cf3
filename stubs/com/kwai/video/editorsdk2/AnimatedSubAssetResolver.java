package com.kwai.video.editorsdk2;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) resolver of the animated sub assets of a
 * frame. The native side hands no sub-asset data to the stand-in, so the list is empty.
 */
public class AnimatedSubAssetResolver {

    /** One sub asset's data for a frame. */
    public static class SubAssetData {
    }

    private final List<SubAssetData> data = new ArrayList<>();

    private AnimatedSubAssetResolver() {
    }

    public static AnimatedSubAssetResolver create(EditorSdk2.ExternalFilterRequest request,
                                                  AssetDataCallback textureCallback,
                                                  AssetDataCallback cpuCallback,
                                                  ExternalFilterDataFormatConfig.CpuDataFormat cpuDataFormat) {
        return request == null ? null : new AnimatedSubAssetResolver();
    }

    public List<SubAssetData> getAnimatedSubAssetData() {
        return data;
    }
}
