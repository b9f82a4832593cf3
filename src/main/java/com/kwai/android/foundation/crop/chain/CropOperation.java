/*
 * Common base of the crop step interfaces; getResult yields a PreviewController.
 */
package com.kwai.android.foundation.crop.chain;

import com.kwai.android.foundation.crop.editor.PreviewController;

public interface CropOperation {
    PreviewController getResult();

}
