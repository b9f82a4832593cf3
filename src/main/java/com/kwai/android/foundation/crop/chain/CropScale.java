package com.kwai.android.foundation.crop.chain;

/**
 * Scale step; width and height setters return the same CropScale.
 */
public interface CropScale extends CropOperation {

    public CropScale setScaleX(double width);

    public CropScale setScaleY(double height);
}
