package com.kwai.android.foundation.crop.chain;

/**
 * Resize step; every setter returns the same CropResize for chaining.
 */
public interface CropResize extends CropOperation {
    CropResize setScale(double scale);
    CropResize setQuality(int quality);

    CropResize setRotation(double angle);
    CropResize setOpacity(double opacity);
}
