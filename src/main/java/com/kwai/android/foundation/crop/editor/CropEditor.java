/*
 * Writes crop size and crop center into cropOptions of the project's first track asset, which it
 * shares with the PreviewController and the other editors. Each setter except setCropOptions first
 * makes sure cropOptions and its transform exist, creating them with an identity transform when
 * either is null. Width and height are also copied into the controller, whose getOutputWidth and
 * getOutputHeight report them. Changes reach the preview only when getResult calls syncProject.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropOptionsBuilder;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

@SuppressWarnings("unused")
public final class CropEditor implements CropOptionsBuilder {

    private EditorSdk2.VideoEditorProject project;
    private PreviewController controller;

    CropEditor(EditorSdk2.VideoEditorProject project, PreviewController controller) {
        this.project = project;
        this.controller = controller;
    }

    @Override
    public final CropOptionsBuilder setWidth(int value) {
        ensureCropOptions();
        project.trackAssets[0].cropOptions.width = value;
        // Mirrored so the controller's getOutputWidth returns 720 after setWidth(720) instead of
        // the project width.
        controller.cropWidth = value;
        return this;
    }

    @Override
    public final CropOptionsBuilder setHeight(int value) {
        ensureCropOptions();
        project.trackAssets[0].cropOptions.height = value;
        controller.cropHeight = value;
        return this;
    }

    @Override
    public final CropOptionsBuilder setCenterXPercent(double value) {
        ensureCropOptions();
        // Writes transform.positionX; setCenterYPercent below writes positionY.
        project.trackAssets[0].cropOptions.transform.positionX = value;
        return this;
    }

    @Override
    public final CropOptionsBuilder setCenterYPercent(double value) {
        ensureCropOptions();
        project.trackAssets[0].cropOptions.transform.positionY = value;
        return this;
    }

    @Override
    public final CropOptionsBuilder reset() {
        // Replaces the options even when they exist, dropping width, height and center; the
        // controller's cropWidth and cropHeight keep their values.
        initCropOptions();
        return this;
    }

    @Override
    public final EditorSdk2.CropOptions getCropOptions() {
        ensureCropOptions();
        // Returns the project's own object, not a copy, so changes the caller makes to it edit the
        // project directly.
        return project.trackAssets[0].cropOptions;
    }

    @Override
    public final CropOptionsBuilder setCropOptions(EditorSdk2.CropOptions cropOptions) {
        // Stored as given: no transform is created and the controller's crop size is not updated;
        // if its transform is null, the next setter replaces the whole object.
        project.trackAssets[0].cropOptions = cropOptions;
        return this;
    }


    @Override
    public final PreviewController getResult() {
        return controller.syncProject();
    }

    private void ensureCropOptions() {
        // A null transform alone is enough to trigger this, so any width, height or center already
        // in the options is lost.
        if (project.trackAssets[0].cropOptions == null || project.trackAssets[0].cropOptions.transform == null) {
            initCropOptions();
        }
    }

    private void initCropOptions() {
        try {
            project.trackAssets[0].cropOptions = new EditorSdk2.CropOptions();
            project.trackAssets[0].cropOptions.transform = EditorSdk2Utils.createIdentityTransform();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
