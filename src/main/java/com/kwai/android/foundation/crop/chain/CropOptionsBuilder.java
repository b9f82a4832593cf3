/*
 * Declares chained setters for an EditorSdk2.CropOptions value: centre X/Y percentages, width and
 * height, plus reset and setCropOptions. getCropOptions returns the value.
 */
package com.kwai.android.foundation.crop.chain;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

public interface CropOptionsBuilder extends CropOperation {

    CropOptionsBuilder reset();

    CropOptionsBuilder setCropOptions(EditorSdk2.CropOptions cropOptions);

    CropOptionsBuilder setCenterXPercent(double percent);

    CropOptionsBuilder setWidth(int width);

    CropOptionsBuilder setCenterYPercent(double percent);

    CropOptionsBuilder setHeight(int height);

    EditorSdk2.CropOptions getCropOptions();
}
