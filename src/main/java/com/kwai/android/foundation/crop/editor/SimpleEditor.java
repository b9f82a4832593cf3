/*
 * Editor with no operations of its own: it holds the shared project and controller, and getResult
 * pushes pending project changes to the preview player through syncProject and returns the
 * controller.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.CropMarker;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

@SuppressWarnings("unused")
public final class SimpleEditor implements CropMarker {
    private EditorSdk2.VideoEditorProject project;
    private PreviewController controller;

    SimpleEditor(EditorSdk2.VideoEditorProject project, PreviewController controller) {
        this.project = project;
        this.controller = controller;
    }

    @Override
    public final PreviewController getResult() {
        return controller.syncProject();
    }
}
