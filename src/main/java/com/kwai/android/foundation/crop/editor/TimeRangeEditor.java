/*
 * Sets or clears clippedRange of the project's first track asset, the field prepare fills with 0
 * to the full duration. getResult pushes the change to the preview through syncProject.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropRatio;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

@SuppressWarnings("unused")
public final class TimeRangeEditor implements CropRatio {

    private EditorSdk2.VideoEditorProject project;
    private PreviewController controller;

    TimeRangeEditor(EditorSdk2.VideoEditorProject project, PreviewController controller) {
        this.project = project;
        this.controller = controller;
    }

    @Override
    public final CropRatio setRange(double start, double duration) {
        // Both values go straight to createTimeRange. Callers keep start + duration inside the
        // source duration.
        project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(start, duration);
        return this;
    }

    @Override
    public final CropRatio clearRange() {
        // After this, the controller's getClipRange returns null until setRange is called again.
        project.trackAssets[0].clippedRange = null;
        return this;
    }

    @Override
    public final PreviewController getResult() {
        return controller.syncProject();
    }
}
