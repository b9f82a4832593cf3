package com.kwai.android.foundation.crop.chain;

import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.ThumbnailGeneratorResult;

import java.util.List;

/**
 * Thumbnail generation; every generate variant returns a ThumbnailTask the caller can cancel.
 */
public interface ThumbnailGenerator2 {

    public interface ThumbnailTask {
        public void cancel();
    }

    /**
     * Per-thumbnail and batch callbacks; both carry progress alongside the controller.
     */
    public interface ThumbnailListener<T> {
        public void onThumbnail(PreviewController previewController, T thumbnail, int index, long timestamp, double progress);

        public void onThumbnails(PreviewController previewController, List<T> thumbnails, double progress);
    }

    /**
     * Runs before a thumbnail is produced, given its index, timestamp and progress.
     */
    public interface PreProcessor<T> {
        public T preProcessor(PreviewController previewController, int index, long timestamp, double progress);
    }

    /**
     * Turns the raw generator result into the caller's thumbnail type T.
     */
    public interface PostProcessor<T> {
        public T postProcessor(PreviewController previewController, ThumbnailGeneratorResult data, int index, long timestamp, double progress);
    }


    /**
     * Start and duration are doubles here, while generateByCount takes an int start.
     */
    public <T> ThumbnailTask generateByRange(double start, double duration, int count, int per, ThumbnailListener<T> listener,
                                             PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);

    public <T> ThumbnailTask generateByCount(int start, double duration, int count, int per, ThumbnailListener<T> listener,
                                             PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);

    public <T> ThumbnailTask generate(int start, int count, ThumbnailListener<T> listener,
                                      PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);
}
