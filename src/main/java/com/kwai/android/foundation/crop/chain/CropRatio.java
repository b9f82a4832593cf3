package com.kwai.android.foundation.crop.chain;

/**
 * Ratio step; clear and resize return the same CropRatio for chaining.
 */
public interface CropRatio extends CropOperation {

    public CropRatio clear();
    
    public CropRatio resize(double width, double height);
}
