package com.kwai.android.foundation.crop.chain;

/**
 * Transform step; every operation returns the same CropTransform for chaining.
 */
public interface CropTransform extends CropOperation {

    public CropTransform reset();

    public CropTransform flip();
    
    public CropTransform rotate();
    
    public CropTransform clear();
}
