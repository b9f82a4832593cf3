/*
 * Declares chained resize settings: centre X/Y percentages, an int fill mode and a rotation.
 */
package com.kwai.android.foundation.crop.chain;

public interface CropResize extends CropOperation {
    CropResize setCenterXPercent(double percent);
    CropResize setFillMode(int fillMode);

    CropResize setCenterYPercent(double percent);
    CropResize setRotation(double rotation);
}
