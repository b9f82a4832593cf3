package com.kwai.android.foundation.crop.chain;

import java.io.File;

/**
 * File-backed crop; addImage hands back a chainable CropStep, separate from clear and
 * commit.
 */
public interface FileCrop extends CropOperation {

    interface CropStep {

        CropStep setPositionX(double x);

        CropStep setPositionY(double y);

        CropStep setRotation(double rotation);

        CropStep setScaleX(double scale);

        CropStep setScaleY(double scale);
    }

    FileCrop clear();
    
    CropStep addImage(File file);

    CropStep addImage(File file, double duration);


    void commit();
}
