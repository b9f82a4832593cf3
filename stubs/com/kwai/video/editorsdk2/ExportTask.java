package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) exporter. run() works on its own thread and
 * reports on the main thread. A picture project is drawn at the export size (options width and
 * height, else the computed size) by the stand-in renderer and written as PNG (".png") or JPEG;
 * a media project is not re-encoded: the source file is copied to the output.
 */
public class ExportTask {

    private final EditorSdk2.VideoEditorProject project;
    private final String outputPath;
    private final EditorSdk2.ExportOptions options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ExportEventListenerV2 listener;
    private volatile boolean cancelled;
    private volatile EditorSdk2.EditorSdkError error;
    private final ExportTaskStats stats = new ExportTaskStats();

    public ExportTask(Context context, EditorSdk2.VideoEditorProject project, String outputPath,
                      EditorSdk2.ExportOptions options) {
        this.project = project;
        this.outputPath = outputPath;
        this.options = options != null ? options : EditorSdk2Utils.createDefaultExportOptions();
    }

    /** What the export did, as a map for logging. */
    public static final class ExportTaskStats {
        final Map<String, Object> values = new LinkedHashMap<>();

        public Map<String, Object> serializeToMap() {
            synchronized (values) {
                return new LinkedHashMap<>(values);
            }
        }

        void put(String key, Object value) {
            synchronized (values) {
                values.put(key, value);
            }
        }
    }

    public void setExportEventListener(ExportEventListenerV2 listener) {
        this.listener = listener;
    }

    public EditorSdk2.EditorSdkError getError() {
        return error;
    }

    public ExportTaskStats getExportTaskStats() {
        return stats;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Frees the task; an export still running stops as on cancel. */
    public void release() {
        cancelled = true;
    }

    public void run() {
        new Thread(this::export, "EditorSdk2Export").start();
    }

    private void export() {
        long start = System.currentTimeMillis();
        try {
            if (ProjectRenderer.isPictureProject(project)) {
                exportPicture();
            } else {
                copySource();
            }
            stats.put("export_ms", System.currentTimeMillis() - start);
            if (cancelled) {
                new File(outputPath).delete();
                post(() -> listener.onCancelled(this));
                return;
            }
            EditorSdk2.RenderRange range = new EditorSdk2.RenderRange();
            range.range = EditorSdk2Utils.createTimeRange(0, EditorSdk2Utils.getComputedDuration(project));
            post(() -> listener.onProgress(this, 1.0));
            post(() -> listener.onFinished(this, new EditorSdk2.RenderRange[]{range}));
        } catch (Exception | OutOfMemoryError e) {
            EditorSdk2.EditorSdkError failure = new EditorSdk2.EditorSdkError();
            failure.code = -1;
            failure.message = String.valueOf(e.getMessage());
            error = failure;
            stats.put("error", failure.message);
            new File(outputPath).delete();
            post(() -> listener.onError(this));
        }
    }

    private void exportPicture() throws IOException {
        int width = options.width > 0 ? options.width : EditorSdk2Utils.getComputedWidth(project);
        int height = options.height > 0 ? options.height : EditorSdk2Utils.getComputedHeight(project);
        ProjectRenderer renderer = new ProjectRenderer(0);
        Bitmap bitmap;
        try {
            bitmap = renderer.render(project, 0, width, height);
        } finally {
            renderer.release();
        }
        post(() -> listener.onProgress(this, 0.5));
        boolean png = outputPath.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(outputPath)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Cannot encode " + outputPath);
            }
        }
        stats.put("width", width);
        stats.put("height", height);
    }

    private void copySource() throws IOException {
        File source = new File(project.trackAssets[0].assetPath);
        long total = Math.max(1, source.length());
        long copied = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while (!cancelled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                copied += read;
                final double progress = copied / (double) total;
                post(() -> listener.onProgress(this, progress));
            }
        }
        stats.put("bytes", copied);
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (listener != null) {
                callback.run();
            }
        });
    }
}
