/*
 * Resets position, rotation and scale of the first track's assetTransform to fixed values, and
 * clear removes the crop options. Changes reach the preview only through getResult.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropTransform;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * Edits assetTransform of the first track. prepare sets it to identity, and every method except
 * clear would throw NullPointerException without it.
 */
@SuppressWarnings("unused")
public final class TransformEditor implements CropTransform {
    private EditorSdk2.VideoEditorProject project;
    private PreviewController controller;

    TransformEditor(EditorSdk2.VideoEditorProject project, PreviewController controller) {
        this.project = project;
        this.controller = controller;
    }

    @Override
    public final CropTransform resetPosition() {
        project.trackAssets[0].assetTransform.positionX = 50;
        project.trackAssets[0].assetTransform.positionY = 50;
        return this;
    }

    @Override
    public final CropTransform resetRotation() {
        project.trackAssets[0].assetTransform.rotate = 0;
        return this;
    }

    @Override
    public final CropTransform resetScale() {
        project.trackAssets[0].assetTransform.scaleX = 100;
        project.trackAssets[0].assetTransform.scaleY = 100;
        return this;
    }

    /**
     * Removes the crop options and zeroes the controller's crop size, so getOutputWidth falls back
     * to the project width; the next CropEditor setter recreates the options with an identity
     * transform.
     */
    @Override
    public final CropTransform clear() {
        if (project.trackAssets[0].cropOptions != null) {
            project.trackAssets[0].cropOptions.transform = null;
            project.trackAssets[0].cropOptions = null;
        }
        controller.cropHeight = 0;
        controller.cropWidth = 0;
        return this;
    }


    @Override
    public final PreviewController getResult() {
        return controller.syncProject();
    }
}
