package com.kwai.android.foundation.crop.chain;

/**
 * Ratio step; clearRange and setRange return the same CropRatio for chaining.
 */
public interface CropRatio extends CropOperation {

    public CropRatio clearRange();
    
    public CropRatio setRange(double start, double duration);
}
