/*
 * Gives an empty body to each export callback it declares, so a subclass overrides only the events
 * it cares about. Callbacks that are not overridden are ignored. Being abstract, it is only used
 * through a subclass.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.video.editorsdk2.EncodedSegmentInfo;
import com.kwai.video.editorsdk2.ExportEventListenerV2;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

/**
 * 导出监听器
 * @see #onProgress(ExportTask, double)
 * @see #onCancelled(ExportTask)
 * @see #onError(ExportTask)
 * @see #onFinished(ExportTask, EditorSdk2.RenderRange[])
 * @see #onSegmentEncoded(ExportTask, EncodedSegmentInfo)
 */
public abstract class ExportListenerAdapter implements ExportEventListenerV2 {

    @Override
    public void onProgress(ExportTask exportTask,double v) {

    }

    @Override
    public void onCancelled(ExportTask exportTask) {

    }

    @Override
    public void onError(ExportTask exportTask) {

    }

    @Override
    public void onSegmentEncoded(ExportTask exportTask,EncodedSegmentInfo encodedSegmentInfo) {

    }

    @Override
    public void onFinished(ExportTask exportTask,EditorSdk2.RenderRange[] renderRanges) {

    }

}
