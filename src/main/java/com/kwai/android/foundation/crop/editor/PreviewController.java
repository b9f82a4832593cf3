/*
 * Runs one editing session for a single source file. prepare builds a one-track project from the
 * path, reads its duration and sizes, and creates the editors, which all hold this controller and
 * the same project object; with needPreview it also attaches a looping preview player. Editors
 * change the project in place, and their getResult calls syncProject to push the changes to the
 * player. export and exportWithSize encode the project to a file, and release logs player stats,
 * frees the player and deletes temp files. Most getters assert prepared, so prepare must succeed
 * first.
 */
package com.kwai.android.foundation.crop.editor;

import android.content.Context;
import android.util.Pair;

import cn.elnenia.android.lib.utils.L;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.android.foundation.crop.PreviewContainerView;
import com.kwai.android.foundation.crop.chain.CropChain;
import com.kwai.android.foundation.crop.chain.CropMarker;
import com.kwai.android.foundation.crop.chain.CropOptionsBuilder;
import com.kwai.android.foundation.crop.chain.CropRatio;
import com.kwai.android.foundation.crop.chain.CropResize;
import com.kwai.android.foundation.crop.chain.CropScale;
import com.kwai.android.foundation.crop.chain.CropTransform;
import com.kwai.android.foundation.crop.chain.FileCrop;
import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.TaskEvent;
import com.kwai.video.editorsdk2.EditorSdk2InternalErrorException;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.EncodedSegmentInfo;
import com.kwai.video.editorsdk2.ExportTask;
import com.kwai.video.editorsdk2.PreviewEventListenerV2;
import com.kwai.video.editorsdk2.PreviewPlayer;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


/**
 * 预览编辑
 */
@SuppressWarnings({"UnusedReturnValue", "unused"})
public final class PreviewController {

    // Set by prepare and set to null by release; the editors keep their own reference to the same
    // object, so they do not see that null.
    public volatile EditorSdk2.VideoEditorProject project;
    public volatile PreviewPlayer previewPlayer;

    // Assigned from outside this class; release hands it null before the player is released.
    public volatile PreviewContainerView cropHolder;


    // 0 means no crop size was set, and getOutputWidth and getOutputHeight then fall back to the
    // project size. CropEditor writes these and TransformEditor.clear sets them back to 0.
    public volatile int cropWidth;
    public volatile int cropHeight;

    // Created in prepare, each with this controller and the project; the getters hand them out
    // only after prepare has succeeded.
    private volatile CropMarker simpleEditor;
    private volatile CropResize positionEditor;
    private volatile CropScale scaleEditor;
    private volatile CropOptionsBuilder cropEditor;
    private volatile CropChain paddingEditor;
    private volatile CropTransform transformEditor;
    private volatile FileCrop subAssetEditor;
    private volatile CropRatio timeRangeEditor;
    private volatile ThumbnailGenerator2 thumbnailProvider;

    // Read once in prepare; later edits, setProjectOutputSize included, do not refresh them.
    private volatile int projectWidth;
    private volatile int projectHeight;
    private volatile int trackWidth;
    private volatile int trackHeight;

    // 1 for an image found by prepare's extension check, otherwise the computed duration;
    // getDuration raises it to minDuration.
    private volatile double duration;

    // Set to true in prepare before attachToPlayer, which checks it; release leaves it true.
    public volatile boolean prepared = false;

    // ConcurrentHashMap rejects null keys and values, so putExtra with either throws
    // NullPointerException.
    private volatile Map<String, Object> extras = new ConcurrentHashMap<>();

    public volatile String sourcePath;
    public Context context;

    /**
     * Lower bound for {@link #getDuration()}.
     */
    volatile double minDuration = 0;

    // Set by release; nothing in this class reads it.
    public volatile boolean released = false;


    // Used as the session id of every event this class records.
    public volatile String pageTag = "";

    public PreviewController(Context context) {
        // Keeps the application context, so a passed-in Activity is not held by the controller.
        this.context = context.getApplicationContext();
    }


    // Static, so all controllers share it; only needsTranscode reads it, and null there leaves
    // supportHardWareHEVC false.
    public static EditorSdk2.AndroidDecoderConfig decoderConfig;

    public final boolean prepare(String sourcePath, boolean needPreview, String pageTag) {
        // A second call returns true at once and ignores the new path and pageTag.
        if (prepared) {
            return true;
        }
        long now = System.currentTimeMillis();
        try {
            this.pageTag = pageTag;
            this.sourcePath = sourcePath;
            EditorSdk2Utils.deleteAllTempFiles(context);
            L.i("preview_controller", "delete:" + (System.currentTimeMillis() - now) + " ms");
            now = System.currentTimeMillis();
            project = EditorSdk2Utils.createProjectWithFileArray(new String[]{sourcePath});
            L.i("preview_controller", "createProject:" + (System.currentTimeMillis() - now) + " ms");
            now = System.currentTimeMillis();
            project.trackAssets[0].positioningMethod = 1;
            project.trackAssets[0].pictureAdjustmentParam = new EditorSdk2.PictureAdjustmentParam();
            // TransformEditor writes fields of this transform without a null check, so it must
            // exist from here on.
            project.trackAssets[0].assetTransform = EditorSdk2Utils.createIdentityTransform();

            // Created empty here; PaddingAreaEditor's setters create it again after
            // disableBlurBackground has set it to null.
            project.trackAssets[0].paddingAreaOptions = new EditorSdk2.PaddingAreaOptions();
            simpleEditor = new SimpleEditor(this.project, this);
            positionEditor = new PositionEditor(this.project, this);
            scaleEditor = new ScaleEditor(this.project, this);
            cropEditor = new CropEditor(this.project, this);
            paddingEditor = new PaddingAreaEditor(this.project, this);
            transformEditor = new TransformEditor(this.project, this);
            subAssetEditor = new AnimatedSubAssetEditor(this.project, this);
            timeRangeEditor = new TimeRangeEditor(this.project, this);
            thumbnailProvider = new ThumbnailProvider(this.project, this);

            // This check is case-sensitive and covers four extensions, unlike isImageSource, so
            // "photo.JPG" takes the else branch and gets its duration from getComputedDuration. An
            // image gets duration 1 and a clipped range from 0 to 1.
            if (sourcePath.endsWith(".jpg") || sourcePath.endsWith(".jpeg") || sourcePath.endsWith(".png") || sourcePath.endsWith(".bmp")) {
                this.duration = 1;
                project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(0, 1);
            } else {
                this.duration = EditorSdk2Utils.getComputedDuration(project);
                project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(0, this.duration);
            }

            // Read before any editor has run, so these sizes describe the unedited project.
            this.trackWidth = EditorSdk2Utils.getTrackAssetWidth(project.trackAssets[0]);
            this.trackHeight = EditorSdk2Utils.getTrackAssetHeight(project.trackAssets[0]);

            this.projectHeight = EditorSdk2Utils.getComputedHeight(project);
            this.projectWidth = EditorSdk2Utils.getComputedWidth(project);

            L.i("preview_controller", "object create:" + (System.currentTimeMillis() - now) + " ms");
            now = System.currentTimeMillis();
            // Must come before attachToPlayer, which does nothing unless prepared is true.
            prepared = true;
            if (needPreview) {
                attachToPlayer();
                L.i("preview_controller", "attachToPlayer:" + (System.currentTimeMillis() - now) + " ms");
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        prepared = false;
        return false;
    }

    private void attachToPlayer() {

        // Runs once per controller: a player that already exists is kept.
        if (prepared && previewPlayer == null) {
            long now = System.currentTimeMillis();
            previewPlayer = new PreviewPlayer(context);
            previewPlayer.mProject = this.project;
            previewPlayer.setLoop(true);
            // The player is created looping and paused; starting playback is left to the caller.
            previewPlayer.pause();
            L.i("preview_controller", "PreviewPlayer created:" + (System.currentTimeMillis() - now) + " ms");
            now = System.currentTimeMillis();
            // Load failures are only printed, so the player stays assigned and still gets its
            // listener.
            try {
                previewPlayer.loadProject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (EditorSdk2InternalErrorException e) {
                e.printStackTrace();
            }
            L.i("preview_controller", "PreviewPlayer loadProject:" + (System.currentTimeMillis() - now) + " ms");
            previewPlayer.setPreviewEventListener(new PreviewEventListenerV2() {
                @Override
                public void onWaiting(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onSeeked(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onLoadedData(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onSeeking(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onPlaying(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onPlay(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onPause(PreviewPlayer previewPlayer) {
                }

                // Only errors are handled: an event with status 8 carries the player's error code
                // and message when getError returns one.
                @Override
                public void onError(PreviewPlayer previewPlayer) {
                    try {
                        JsonObject exportJson = new JsonObject();
                        EditorSdk2.EditorSdkError error = previewPlayer.getError();
                        if (error != null) {
                            exportJson.addProperty("error_code", error.code);
                            exportJson.addProperty("error_code", error.code);
                            exportJson.addProperty("error_message", error.message);
                        }
                        Kanas.Holder.INSTANCE.addEvent(TaskEvent.builder().action("VP_EDITPREVIEW").sessionId(pageTag).status(8).details(exportJson.toString()).build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTimeUpdate(PreviewPlayer previewPlayer, double v) {
                }

                @Override
                public void onEnd(PreviewPlayer previewPlayer) {
                }

                @Override
                public void onFrameRender(PreviewPlayer previewPlayer, double v,
                                          long[] longs) {
                }

                @Override
                public void onSlideShowReady(PreviewPlayer previewPlayer) {
                }
            });
        }
    }

    // Assert throws whether or not JVM assertions are enabled, so calling this before prepare
    // fails.
    public final void release() {
        Assert.assertTrue(prepared);
        // Stats are logged first, while the player is still alive; a failure while logging does
        // not stop the release.
        try {
            if (previewPlayer != null) {
                Gson gson = new Gson();
                String preview = gson.toJson(previewPlayer.consumeDetailedStats().serializeToMap());
                JsonObject exportJson = new JsonObject();
                exportJson.addProperty("qos", preview);
                Kanas.Holder.INSTANCE.addEvent(TaskEvent.builder().action("VP_EDITPREVIEW").sessionId(pageTag).status(7).details(exportJson.toString()).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cropHolder != null) {
            cropHolder.setPreviewPlayer(null);
        }
        if (previewPlayer != null) {
            previewPlayer.release();
        }
        // previewPlayer and prepared are not reset, so a later prepare returns true at once, and
        // export then fails its assertion on the null project.
        project = null;
        EditorSdk2Utils.deleteAllTempFiles(context);
        pageTag = "";
        released = true;
    }

    public final ExportTask export(Context context, File outputFile, EditorSdk2.ExportOptions exportOptions, final ExportListenerAdapter exportListener) {
        // Throws AssertionError after release, or when prepare never assigned a project.
        Assert.assertNotNull(project);
        try {
            ExportTask newExportTask = new ExportTask(context, project, outputFile.getAbsolutePath(), exportOptions);
            // The wrapper logs stats and clears project.animatedSubAssets before each end
            // callback, then forwards to the caller's listener, which may be null.
            newExportTask.setExportEventListener(new ExportListenerAdapter() {
                @Override
                public final void onSegmentEncoded(ExportTask exportTask, EncodedSegmentInfo encodedSegmentInfo) {
                    if (exportListener != null) {
                        exportListener.onSegmentEncoded(exportTask, encodedSegmentInfo);
                    }
                }

                @Override
                public final void onProgress(ExportTask exportTask, double v) {
                    if (exportListener != null) {
                        exportListener.onProgress(exportTask, v);
                    }
                }

                @Override
                public final void onFinished(ExportTask exportTask, EditorSdk2.RenderRange[] renderRanges) {
                    try {
                        Gson gson = new Gson();
                        String preview = gson.toJson(exportTask.getExportTaskStats().serializeToMap());
                        JsonObject exportJson = new JsonObject();
                        exportJson.addProperty("qos", preview);
                        TaskEvent node = TaskEvent.builder().action("VP_EDITEXPORT").details(exportJson.toString()).sessionId(pageTag).status(7).build();
                        Kanas.Holder.INSTANCE.addEvent(node);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared at every end of an export (finish, error or cancel) and after a
                    // failed start.
                    project.animatedSubAssets = null;
                    if (exportListener != null) {
                        exportListener.onFinished(exportTask, renderRanges);
                    }
                }

                @Override
                public final void onError(ExportTask exportTask) {
                    try {
                        Gson gson = new Gson();
                        String preview = gson.toJson(exportTask.getExportTaskStats().serializeToMap());
                        JsonObject stats = new JsonObject();
                        EditorSdk2.EditorSdkError error = exportTask.getError();
                        if (error != null) {
                            stats.addProperty("error_code", error.code);
                            stats.addProperty("error_message", error.message);
                        }
                        JsonObject exportJson = new JsonObject();
                        exportJson.addProperty("qos", preview);
                        exportJson.add("stats", stats);
                        // Status 9; the error code and message are nested under stats, beside the
                        // qos stats.
                        TaskEvent node = TaskEvent.builder().action("VP_EDITEXPORT").details(exportJson.toString()).sessionId(pageTag).status(9).build();
                        Kanas.Holder.INSTANCE.addEvent(node);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    project.animatedSubAssets = null;
                    if (exportListener != null) {
                        exportListener.onError(exportTask);
                    }
                }

                @Override
                public final void onCancelled(ExportTask exportTask) {
                    project.animatedSubAssets = null;
                    if (exportListener != null) {
                        exportListener.onCancelled(exportTask);
                    }
                }
            });
            newExportTask.run();
            return newExportTask;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when creating or running the task threw: the sub assets are cleared and the
        // caller gets onError(null), so its listener must accept a null task.
        project.animatedSubAssets = null;
        if (exportListener != null) {
            exportListener.onError(null);
        }
        return null;
    }

    public final ExportTask exportWithSize(Context context, File outputFile, int width, int height, final ExportListenerAdapter exportListener) {
        Assert.assertNotNull(project);
        try {
            EditorSdk2.ExportOptions exportOptions = EditorSdk2Utils.createDefaultExportOptions();
            // getExportSize turns the requested width and height into the export size; only its
            // EditorSdk2InternalErrorException is caught here, and that ends in onError(null) and
            // a null return.
            Pair<Integer, Integer> exportSize = EditorSdk2Utils.getExportSize(project, width, height);
            exportOptions.width = exportSize.first;
            exportOptions.height = exportSize.second;
            // When export itself fails, it has already called onError and returned null, and that
            // null is passed through.
            return this.export(context, outputFile, exportOptions, exportListener);
        } catch (EditorSdk2InternalErrorException e) {
            e.printStackTrace();
        }
        if (exportListener != null) {
            exportListener.onError(null);
        }
        return null;
    }

    // Each editor getter throws AssertionError until prepare has succeeded.
    public final CropResize getPositionEditor() {
        Assert.assertTrue(prepared);
        return positionEditor;
    }

    public final CropChain getPaddingEditor() {
        Assert.assertTrue(prepared);
        return paddingEditor;
    }

    public final CropScale getScaleEditor() {
        Assert.assertTrue(prepared);
        return scaleEditor;
    }

    public final FileCrop getSubAssetEditor() {
        Assert.assertTrue(prepared);
        return subAssetEditor;
    }

    public final CropOptionsBuilder getCropEditor() {
        Assert.assertTrue(prepared);
        return cropEditor;
    }

    public final CropRatio getTimeRangeEditor() {
        Assert.assertTrue(prepared);
        return timeRangeEditor;
    }

    public final ThumbnailGenerator2 getThumbnailProvider() {
        Assert.assertTrue(prepared);
        return thumbnailProvider;
    }

    public final CropTransform getTransformEditor() {
        Assert.assertTrue(prepared);
        return transformEditor;
    }

    public final PreviewController syncProject() {
        // Without a player (prepare with needPreview false) this only returns this; update
        // failures are printed, not thrown, so chained editor calls keep going.
        if (previewPlayer != null) {
            try {
                previewPlayer.updateProject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (EditorSdk2InternalErrorException e) {
                e.printStackTrace();
            }
        }
        return this;
    }


    public final int getProjectWidth() {
        Assert.assertTrue(prepared);
        return projectWidth;
    }

    public final int getProjectHeight() {
        Assert.assertTrue(prepared);
        return projectHeight;
    }

    public final int getTrackWidth() {
        Assert.assertTrue(prepared);
        return trackWidth;
    }

    public final int getTrackHeight() {
        Assert.assertTrue(prepared);
        return trackHeight;
    }

    // Writes the project directly; the preview sees it after syncProject, and getProjectWidth
    // still returns the size read in prepare.
    public final PreviewController setProjectOutputSize(int width, int height) {
        Assert.assertTrue(prepared);
        project.projectOutputWidth = width;
        project.projectOutputHeight = height;
        return this;
    }

    // No prepared check: returns null after TimeRangeEditor.clearRange and throws after release
    // has set the project to null.
    public final EditorSdk2.TimeRange getClipRange() {
        return project.trackAssets[0].clippedRange;
    }


    // Example: cropWidth 0 and project width 1080 give 1080; after CropEditor.setWidth(720) this
    // gives 720.
    public final int getOutputWidth() {
        if (cropWidth == 0)
            return getProjectWidth();
        else
            return cropWidth;
    }

    public final int getOutputHeight() {
        if (cropHeight == 0)
            return getProjectHeight();
        else
            return cropHeight;
    }

    // Example: a 3.2 second video with minDuration 5 reports 5.
    public final double getDuration() {
        if (this.duration < this.minDuration)
            return this.minDuration;
        return duration;
    }

    public final void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    // Unchecked cast: a missing key gives null, and a value of another type throws
    // ClassCastException where the caller assigns it.
    public final <T> T getExtra(String key) {
        return (T) extras.get(key);
    }

    // Lowercases the path first, so "A.PNG" counts; a path matching neither this nor
    // isVideoSource, such as one ending in ".txt", makes both return false.
    public final boolean isImageSource() {
        Assert.assertTrue(prepared);
        String file = sourcePath.toLowerCase();
        return file.endsWith(".jpg") || file.endsWith(".png") || file.endsWith(".gif") ||
                file.endsWith(".jpeg") || file.endsWith(".bmp") || file.endsWith(".webp") ||
                file.endsWith(".heic") || file.endsWith(".heif");
    }

    public final boolean isVideoSource() {
        Assert.assertTrue(prepared);
        String file = sourcePath.toLowerCase();
        return file.endsWith(".ffmpeg") || file.endsWith(".3gp") || file.endsWith(".mp4") ||
                file.endsWith(".mov") || file.endsWith(".m4v") || file.endsWith(".mkv") ||
                file.endsWith(".flv") || file.endsWith(".wav");
    }


    public final boolean needsTranscode() {
        Assert.assertTrue(prepared);
        // Stays false when decoderConfig is null or the project has no track assets.
        boolean supportHardWareHEVC = false;
        EditorSdk2.VideoEditorProject newProject = project;
        if (decoderConfig != null && newProject.trackAssets != null) {
            // true only when every track asset passes the decoder config check
            supportHardWareHEVC = true;
            for (EditorSdk2.TrackAsset trackAsset : newProject.trackAssets) {
                if (!com.kwai.video.clipkit.b.f.a(trackAsset, decoderConfig)) {
                    supportHardWareHEVC = false;
                    break;
                }
            }
        }
        // The flag and the fixed 1280 by 1280 values go to shouldBeTranscodedToEditor, which makes
        // the decision.
        return EditorSdk2Utils.shouldBeTranscodedToEditor(newProject, 1280, 1280, supportHardWareHEVC);
    }

    /** The checks of junit.framework.Assert, which is test-only: they throw an AssertionError. */
    private static final class Assert {
        static void assertTrue(boolean condition) {
            if (!condition) {
                throw new AssertionError();
            }
        }

        static void assertNotNull(Object object) {
            if (object == null) {
                throw new AssertionError();
            }
        }
    }
}
