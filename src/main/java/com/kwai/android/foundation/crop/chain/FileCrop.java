package com.kwai.android.foundation.crop.chain;

import java.io.File;

/**
 * File-backed crop; load and loadScaled hand back a chainable CropStep, separate from reset and
 * release.
 */
public interface FileCrop extends CropOperation {

    interface CropStep {

        CropStep setStart(double start);

        CropStep setEnd(double end);

        CropStep setStep(double step);

        CropStep setAlpha(double alpha);

        CropStep setScale(double scale);
    }

    FileCrop reset();
    
    CropStep load(File file);

    CropStep loadScaled(File file, double scale);


    void release();
}
