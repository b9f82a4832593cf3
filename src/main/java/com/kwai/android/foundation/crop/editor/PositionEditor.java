/*
 * Changes the placement of the project's first track asset. Centre position, rotation and fill
 * mode are written directly into trackAssets[0].assetTransform or the track itself. Setters return
 * this for chaining, and getResult() then syncs the PreviewController and returns it.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropResize;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 位置调整
 * @see #setCenterXPercent(double)
 * @see #setCenterYPercent(double)
 * @see #setRotation(double)
 * @see #setFillMode(int)
 */
public final class PositionEditor implements CropResize {

    private PreviewController editor;

    private EditorSdk2.VideoEditorProject project;

    PositionEditor(EditorSdk2.VideoEditorProject project, PreviewController editor) {
        this.project = project;
        this.editor = editor;
    }

    @Override
    public final CropResize setCenterXPercent(double percent) {
        project.trackAssets[0].assetTransform.positionX = percent;
        return this;
    }


    @Override
    public final CropResize setCenterYPercent(double percent) {
        project.trackAssets[0].assetTransform.positionY = percent;
        return this;
    }


    @Override
    public final CropResize setRotation(double rotation) {
        project.trackAssets[0].assetTransform.rotate = rotation;
        return this;
    }


    @Override
    public final CropResize setFillMode(int fillMode) {
        // AnimatedSubAssetEditor.commit() sets positioningMethod to 1, so whichever of the two
        // runs last decides the value.
        project.trackAssets[0].positioningMethod = fillMode;
        return this;
    }


    /**
     * Call this after the setters so that the synced project includes them.
     */
    @Override
    public final PreviewController getResult() {
        editor.syncProject();
        return editor;
    }

}
