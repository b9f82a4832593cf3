/*
 * Declares chained setters for horizontal and vertical scale factors.
 */
package com.kwai.android.foundation.crop.chain;

public interface CropScale extends CropOperation {

    public CropScale setScaleX(double scale);

    public CropScale setScaleY(double scale);
}
