package com.kwai.video.editorsdk2;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) export callbacks, delivered on the main
 * thread by the stand-in ExportTask.
 */
public interface ExportEventListenerV2 {
    void onProgress(ExportTask exportTask, double progress);

    void onCancelled(ExportTask exportTask);

    void onError(ExportTask exportTask);

    void onSegmentEncoded(ExportTask exportTask, EncodedSegmentInfo encodedSegmentInfo);

    void onFinished(ExportTask exportTask, EditorSdk2.RenderRange[] renderRanges);
}
