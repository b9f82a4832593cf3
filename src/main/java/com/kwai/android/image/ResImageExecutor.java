package com.kwai.android.image;

import android.net.Uri;

/**
 * Image Executor for resource image
 */
public class ResImageExecutor extends ImageExecutor {

    /**
     * The Executor construct.
     *
     * @param imageConfig The image config
     * @param resId       the resource id
     */
    public ResImageExecutor(ImageConfig imageConfig, int resId) {
        super(imageConfig, Uri.parse("res"
                + "://" + imageConfig.getContext().getPackageName()
                + "/" + resId).toString());
    }
}
