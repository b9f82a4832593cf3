package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Pair;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) project helpers. A project holds one track per
 * file; each file is probed when the project is made: pictures through BitmapFactory bounds,
 * media through MediaMetadataRetriever (duration, size, rotation). Sizes and durations are
 * computed from those probes and from the project's own fields.
 */
public final class EditorSdk2Utils {

    private static volatile EditorSdk2.AndroidDecoderConfig androidDecoderConfig;
    private static final ResourcePathConfig resourcePathConfig = new ResourcePathConfig();

    private EditorSdk2Utils() {
    }

    /** Paths of the native resources; the stand-in ships none. */
    public static final class ResourcePathConfig {
        public String visualEffectPath = "";
    }

    public static ResourcePathConfig getResourcePathConfig() {
        return resourcePathConfig;
    }

    public static void setAndroidDecoderConfig(EditorSdk2.AndroidDecoderConfig config) {
        androidDecoderConfig = config;
    }

    /** Directory of the stand-in's scratch files. */
    static File tempDir(Context context) {
        return new File(context.getCacheDir(), "editorsdk2_tmp");
    }

    public static void deleteAllTempFiles(Context context) {
        File[] files = tempDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static EditorSdk2.VideoEditorProject createProjectWithFileArray(String[] paths) throws IOException {
        EditorSdk2.VideoEditorProject project = new EditorSdk2.VideoEditorProject();
        project.trackAssets = new EditorSdk2.TrackAsset[paths.length];
        for (int i = 0; i < paths.length; i++) {
            EditorSdk2.TrackAsset track = new EditorSdk2.TrackAsset();
            track.assetPath = paths[i];
            track.probedAssetFile = probe(paths[i]);
            project.trackAssets[i] = track;
        }
        return project;
    }

    public static EditorSdk2.AnimatedSubAsset openAnimatedSubAsset(String path) throws IOException {
        EditorSdk2.AnimatedSubAsset asset = new EditorSdk2.AnimatedSubAsset();
        asset.assetPath = path;
        asset.probedAssetFile = probe(path);
        return asset;
    }

    /** Reads size (and duration for media) of a file; throws when it is neither a picture nor media. */
    static EditorSdk2.ProbedFile probe(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("No such file: " + path);
        }
        EditorSdk2.ProbedFile probed = new EditorSdk2.ProbedFile();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeFile(path, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            probed.isImage = true;
            probed.width = bounds.outWidth;
            probed.height = bounds.outHeight;
            return probed;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("Unsupported media file: " + path);
            }
            probed.duration = Long.parseLong(duration) / 1000.0;
            probed.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            probed.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            probed.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            return probed;
        } catch (RuntimeException e) {
            throw new IOException("Unreadable media file: " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** BitmapFactory.decodeFile through a FileInputStream of our own; null when unreadable. */
    static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static EditorSdk2.AssetTransform createIdentityTransform() {
        EditorSdk2.AssetTransform transform = new EditorSdk2.AssetTransform();
        transform.positionX = 50;
        transform.positionY = 50;
        transform.scaleX = 100;
        transform.scaleY = 100;
        transform.opacity = 100;
        return transform;
    }

    public static EditorSdk2.TimeRange createTimeRange(double start, double duration) {
        EditorSdk2.TimeRange range = new EditorSdk2.TimeRange();
        range.start = start;
        range.duration = duration;
        return range;
    }

    public static EditorSdk2.Color createRGBAColor(float red, float green, float blue, float alpha) {
        EditorSdk2.Color color = new EditorSdk2.Color();
        color.red = red;
        color.green = green;
        color.blue = blue;
        color.alpha = alpha;
        return color;
    }

    public static EditorSdk2.Rational createRational(long num, long den) {
        EditorSdk2.Rational rational = new EditorSdk2.Rational();
        rational.num = num;
        rational.den = den;
        return rational;
    }

    public static EditorSdk2.ExportOptions createDefaultExportOptions() {
        return new EditorSdk2.ExportOptions();
    }

    /** Sum of the tracks' clipped ranges, or of their probed durations where no range is set. */
    public static double getComputedDuration(EditorSdk2.VideoEditorProject project) {
        double duration = 0;
        if (project != null && project.trackAssets != null) {
            for (EditorSdk2.TrackAsset track : project.trackAssets) {
                if (track.clippedRange != null) {
                    duration += track.clippedRange.duration;
                } else if (track.probedAssetFile != null) {
                    duration += track.probedAssetFile.duration;
                }
            }
        }
        return duration;
    }

    public static int getTrackAssetWidth(EditorSdk2.TrackAsset track) {
        EditorSdk2.ProbedFile probed = track.probedAssetFile;
        return probed == null ? 0 : (probed.rotation % 180 != 0 ? probed.height : probed.width);
    }

    public static int getTrackAssetHeight(EditorSdk2.TrackAsset track) {
        EditorSdk2.ProbedFile probed = track.probedAssetFile;
        return probed == null ? 0 : (probed.rotation % 180 != 0 ? probed.width : probed.height);
    }

    /** The output size when one is set, else the first track's (cropped) size. */
    public static int getComputedWidth(EditorSdk2.VideoEditorProject project) {
        if (project.projectOutputWidth > 0 && project.projectOutputHeight > 0) {
            return project.projectOutputWidth;
        }
        EditorSdk2.TrackAsset track = project.trackAssets[0];
        if (track.cropOptions != null && track.cropOptions.width > 0 && track.cropOptions.height > 0) {
            return track.cropOptions.width;
        }
        return getTrackAssetWidth(track);
    }

    public static int getComputedHeight(EditorSdk2.VideoEditorProject project) {
        if (project.projectOutputWidth > 0 && project.projectOutputHeight > 0) {
            return project.projectOutputHeight;
        }
        EditorSdk2.TrackAsset track = project.trackAssets[0];
        if (track.cropOptions != null && track.cropOptions.width > 0 && track.cropOptions.height > 0) {
            return track.cropOptions.height;
        }
        return getTrackAssetHeight(track);
    }

    /** The project's computed size scaled to fit inside width x height, keeping its aspect ratio. */
    public static Pair<Integer, Integer> getExportSize(EditorSdk2.VideoEditorProject project, int width, int height)
            throws EditorSdk2InternalErrorException {
        if (project == null || project.trackAssets == null || project.trackAssets.length == 0) {
            throw new EditorSdk2InternalErrorException("Empty project");
        }
        int computedWidth = getComputedWidth(project);
        int computedHeight = getComputedHeight(project);
        if (computedWidth <= 0 || computedHeight <= 0 || width <= 0 || height <= 0) {
            throw new EditorSdk2InternalErrorException("Invalid size " + computedWidth + "x" + computedHeight
                    + " into " + width + "x" + height);
        }
        double scale = Math.min(width / (double) computedWidth, height / (double) computedHeight);
        return new Pair<>(Math.max(1, (int) Math.round(computedWidth * scale)),
                Math.max(1, (int) Math.round(computedHeight * scale)));
    }

    /** True when a media track is larger than maxWidth x maxHeight (in either orientation). */
    public static boolean shouldBeTranscodedToEditor(EditorSdk2.VideoEditorProject project, int maxWidth,
                                                     int maxHeight, boolean supportHardwareHevc) {
        for (EditorSdk2.TrackAsset track : project.trackAssets) {
            if (track.probedAssetFile == null || track.probedAssetFile.isImage) {
                continue;
            }
            int longSide = Math.max(getTrackAssetWidth(track), getTrackAssetHeight(track));
            int shortSide = Math.min(getTrackAssetWidth(track), getTrackAssetHeight(track));
            if (longSide > Math.max(maxWidth, maxHeight) || shortSide > Math.min(maxWidth, maxHeight)) {
                return true;
            }
        }
        return false;
    }
}
