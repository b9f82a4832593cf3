/*
 * Declares chained resets of position, rotation and scale, plus a clear.
 */
package com.kwai.android.foundation.crop.chain;

public interface CropTransform extends CropOperation {

    public CropTransform resetPosition();

    public CropTransform resetRotation();
    
    public CropTransform resetScale();
    
    public CropTransform clear();
}
