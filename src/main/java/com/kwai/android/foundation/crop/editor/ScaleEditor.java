/*
 * Sets horizontal and vertical scale on the first track asset's transform and returns this for
 * chaining. getResult() syncs the PreviewController and returns it. Values are stored as given,
 * with no range check.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropScale;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 调整缩放
 * @see #setScaleX(double)
 * @see #setScaleY(double)
 */
public final class ScaleEditor implements CropScale {

    private PreviewController editor;

    private EditorSdk2.VideoEditorProject project;

    ScaleEditor(EditorSdk2.VideoEditorProject project, PreviewController editor) {
        this.project = project;
        this.editor = editor;
    }

    @Override
    public final CropScale setScaleX(double scale) {
        project.trackAssets[0].assetTransform.scaleX = scale;
        return this;
    }


    @Override
    public final CropScale setScaleY(double scale) {
        project.trackAssets[0].assetTransform.scaleY = scale;
        return this;
    }


    @Override
    public final PreviewController getResult() {
        editor.syncProject();
        return editor;
    }

}
