package com.kwai.FaceMagic.nativePort;

import android.graphics.RectF;

import java.util.HashMap;

/**
 * Stand-in for the FaceMagic native engine's asset manager of an MV template, with its
 * replaceable-area types.
 */
public class FMAEAssetsManager {

    /** Rule for listing replaceable areas: asset ids mapped to whether they are skipped. */
    public static class FMAEReplaceAreaRule {
        public HashMap<String, Boolean> skip;
    }

    /** One area of the template a photo can be put into. */
    public static class FMAEReplaceableArea {
        public String assetRefId = "";
        public String layerId = "";
        public RectF rect = new RectF();
    }

    private boolean shouldLoadReplaceableAssets = true;

    public void setShouldLoadReplaceableAssets(boolean shouldLoad) {
        shouldLoadReplaceableAssets = shouldLoad;
    }
}
