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
     * Per-thumbnail and batch callbacks; both carry the project duration alongside the controller.
     */
    public interface ThumbnailListener<T> {
        public void onThumbnail(PreviewController previewController, T thumbnail, int index, long total, double duration);

        public void onThumbnails(PreviewController previewController, List<T> thumbnails, double duration);
    }

    /**
     * Runs before a thumbnail is produced, given its index, the thumbnail total and the project
     * duration.
     */
    public interface PreProcessor<T> {
        public T preProcessor(PreviewController previewController, int index, long total, double duration);
    }

    /**
     * Turns the raw generator result into the caller's thumbnail type T.
     */
    public interface PostProcessor<T> {
        public T postProcessor(PreviewController previewController, ThumbnailGeneratorResult data, int index, long total, double duration);
    }


    /**
     * Takes the spacing between thumbnails as duration; the count is the project duration over it.
     */
    public <T> ThumbnailTask generateByRange(double duration, double tolerance, int width, int height, ThumbnailListener<T> listener,
                                             PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);

    public <T> ThumbnailTask generateByCount(int count, double tolerance, int width, int height, ThumbnailListener<T> listener,
                                             PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);

    public <T> ThumbnailTask generate(int width, int height, ThumbnailListener<T> listener,
                                      PreProcessor<T> preProcessor, PostProcessor<T> postProcessor);
}
