package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) thumbnail generator: each request draws the
 * project at the requested time and size with the stand-in renderer (the picture scaled, or the
 * decoded video frame) on the generator's own thread, then calls the listener there. Position
 * index i is time i * interval (0 when the interval is negative).
 */
public class ThumbnailGenerator {

    public interface RequestFinishListener {
        void onFinish(ThumbnailGenerator generator, ThumbnailGeneratorResult result);
    }

    private final double interval;
    private final int width;
    private final int height;
    private final ProjectRenderer renderer = new ProjectRenderer(1280);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile EditorSdk2.VideoEditorProject project;

    public ThumbnailGenerator(Context context, double interval, int width, int height) {
        this.interval = interval;
        this.width = width;
        this.height = height;
    }

    public void setProject(EditorSdk2.VideoEditorProject project) {
        this.project = project;
    }

    public ThumbnailGeneratorRequestBuilder newRequestBuilder() {
        return new ThumbnailGeneratorRequestBuilder(this, width, height);
    }

    double timeOf(int index) {
        return interval > 0 ? index * interval : 0;
    }

    public void getThumbnailAsync(final ThumbnailGeneratorRequest request, final RequestFinishListener listener) {
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                if (project != null && request.width > 0 && request.height > 0) {
                    bitmap = renderer.render(project, request.time, request.width, request.height);
                }
            } catch (RuntimeException | OutOfMemoryError e) {
                bitmap = null;
            }
            listener.onFinish(this, new ThumbnailGeneratorResult(bitmap));
        });
    }

    public void release() {
        executor.shutdown();
        renderer.release();
    }
}
