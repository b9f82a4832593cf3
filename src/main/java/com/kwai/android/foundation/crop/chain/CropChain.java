/*
 * Declares chained background settings for a crop step. Each setter returns a CropChain, and
 * getResult ends the chain.
 */
package com.kwai.android.foundation.crop.chain;

public interface CropChain extends CropOperation {

    public CropChain resetPadding();

    public CropChain setBackgroundColor(int color);

    public CropChain setBackgroundImage(String path);

    public CropChain enableBlurBackground();
    
    public CropChain useVideoFrameBackground();
    
    public CropChain disableBlurBackground();
}
