package com.kwai.video.editorsdk2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the EditorSdk2 stand-in: draws a project at a time into a canvas with Android's Bitmap
 * and Canvas, in place of the native renderer. Order: margin colour, padding colour, padding image
 * (or the current frame) with an optional blur, the first track's frame (crop window, fit or fill
 * by positioningMethod, then its assetTransform), then the animated sub assets (overlays).
 * Positions are percent of the frame, scales percent, rotations degrees.
 */
final class ProjectRenderer {

    /** Longest side pictures are decoded at; 0 decodes them whole. */
    private final int maxDecodeSide;
    private final Map<String, Bitmap> pictures = new HashMap<>();
    private final Map<String, MediaMetadataRetriever> retrievers = new HashMap<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    ProjectRenderer(int maxDecodeSide) {
        this.maxDecodeSide = maxDecodeSide;
    }

    static boolean isPictureProject(EditorSdk2.VideoEditorProject project) {
        EditorSdk2.TrackAsset track = firstTrack(project);
        return track != null && track.probedAssetFile != null && track.probedAssetFile.isImage;
    }

    private static EditorSdk2.TrackAsset firstTrack(EditorSdk2.VideoEditorProject project) {
        return project == null || project.trackAssets == null || project.trackAssets.length == 0
                ? null : project.trackAssets[0];
    }

    Bitmap render(EditorSdk2.VideoEditorProject project, double time, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(project, time, new Canvas(out), width, height);
        return out;
    }

    synchronized void draw(EditorSdk2.VideoEditorProject project, double time, Canvas canvas, int width, int height) {
        EditorSdk2.TrackAsset track = firstTrack(project);
        canvas.drawColor(project != null && project.marginColor != null ? argb(project.marginColor) : 0xFF000000);
        if (track == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap frame = croppedFrame(track, time);
        EditorSdk2.PaddingAreaOptions padding = track.paddingAreaOptions;
        if (padding != null) {
            if (padding.color != null) {
                canvas.drawColor(argb(padding.color));
            }
            Bitmap background = null;
            if (padding.useCurrentFrame) {
                background = frame;
            } else if (padding.image != null && padding.image.path != null && !padding.image.path.isEmpty()) {
                background = picture(padding.image.path);
            }
            if (background != null) {
                EditorSdk2.BlurOptions blur = padding.image != null ? padding.image.blurOptions : null;
                drawBackground(canvas, background, width, height, blur);
            }
        }
        if (frame != null) {
            EditorSdk2.AssetTransform transform = track.assetTransform;
            float scale = track.positioningMethod == 2
                    ? Math.max(width / (float) frame.getWidth(), height / (float) frame.getHeight())
                    : Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
            drawTransformed(canvas, frame, scale, transform, width, height);
        }
        if (project.animatedSubAssets != null) {
            float unit = project.projectOutputWidth > 0 ? width / (float) project.projectOutputWidth : 1f;
            for (EditorSdk2.AnimatedSubAsset asset : project.animatedSubAssets) {
                EditorSdk2.TimeRange range = asset.displayRange;
                if (range != null && (time < range.start || time > range.start + range.duration)) {
                    continue;
                }
                Bitmap overlay = picture(asset.assetPath);
                if (overlay != null) {
                    EditorSdk2.AssetTransform transform = asset.keyFrames != null && asset.keyFrames.length > 0
                            ? asset.keyFrames[0].assetTransformation : null;
                    float natural = asset.probedAssetFile != null && asset.probedAssetFile.width > 0
                            ? asset.probedAssetFile.width / (float) overlay.getWidth() : 1f;
                    drawTransformed(canvas, overlay, unit * natural, transform, width, height);
                }
            }
        }
    }

    /** Centre at position%, scaled by base * scale%, rotated by rotate degrees. */
    private void drawTransformed(Canvas canvas, Bitmap bitmap, float base, EditorSdk2.AssetTransform transform,
                                 int width, int height) {
        double positionX = transform != null ? transform.positionX : 50;
        double positionY = transform != null ? transform.positionY : 50;
        double scaleX = transform != null ? transform.scaleX : 100;
        double scaleY = transform != null ? transform.scaleY : 100;
        double rotate = transform != null ? transform.rotate : 0;
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale((float) (base * scaleX / 100), (float) (base * scaleY / 100));
        matrix.postRotate((float) rotate);
        matrix.postTranslate((float) (positionX / 100 * width), (float) (positionY / 100 * height));
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /** Fills the canvas with the picture (centre crop); a blur is a down- and up-scale. */
    private void drawBackground(Canvas canvas, Bitmap background, int width, int height, EditorSdk2.BlurOptions blur) {
        float scale = Math.max(width / (float) background.getWidth(), height / (float) background.getHeight());
        int drawnWidth = Math.round(background.getWidth() * scale);
        int drawnHeight = Math.round(background.getHeight() * scale);
        Rect target = new Rect((width - drawnWidth) / 2, (height - drawnHeight) / 2,
                (width + drawnWidth) / 2, (height + drawnHeight) / 2);
        Bitmap source = background;
        if (blur != null && blur.type != 0 && blur.gaussianBlurRadius > 0) {
            int smallWidth = Math.max(1, Math.round(background.getWidth() * blur.gaussianBlurRadius));
            int smallHeight = Math.max(1, Math.round(background.getHeight() * blur.gaussianBlurRadius));
            source = Bitmap.createScaledBitmap(background, smallWidth, smallHeight, true);
        }
        canvas.drawBitmap(source, null, target, paint);
    }

    /** The track's frame at time, cut to its crop window (sizes in source pixels). */
    private Bitmap croppedFrame(EditorSdk2.TrackAsset track, double time) {
        Bitmap frame = track.probedAssetFile != null && track.probedAssetFile.isImage
                ? picture(track.assetPath) : videoFrame(track, time);
        EditorSdk2.CropOptions crop = track.cropOptions;
        if (frame == null || crop == null || crop.width <= 0 || crop.height <= 0) {
            return frame;
        }
        int trackWidth = EditorSdk2Utils.getTrackAssetWidth(track);
        float k = trackWidth > 0 ? frame.getWidth() / (float) trackWidth : 1f;
        int cropWidth = Math.max(1, Math.round(crop.width * k));
        int cropHeight = Math.max(1, Math.round(crop.height * k));
        double positionX = crop.transform != null ? crop.transform.positionX : 50;
        double positionY = crop.transform != null ? crop.transform.positionY : 50;
        float left = (float) (frame.getWidth() / 2.0 - positionX / 100 * cropWidth);
        float top = (float) (frame.getHeight() / 2.0 - positionY / 100 * cropHeight);
        Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(frame, -left, -top, paint);
        return cropped;
    }

    private Bitmap picture(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        if (!pictures.containsKey(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            if (maxDecodeSide > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                EditorSdk2Utils.decodeFile(path, bounds);
                while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxDecodeSide) {
                    options.inSampleSize *= 2;
                }
            }
            pictures.put(path, EditorSdk2Utils.decodeFile(path, options));
        }
        return pictures.get(path);
    }

    private Bitmap videoFrame(EditorSdk2.TrackAsset track, double time) {
        try {
            MediaMetadataRetriever retriever = retrievers.get(track.assetPath);
            if (retriever == null) {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(track.assetPath);
                retrievers.put(track.assetPath, retriever);
            }
            double start = track.clippedRange != null ? track.clippedRange.start : 0;
            return retriever.getFrameAtTime((long) ((start + time) * 1_000_000L),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int argb(EditorSdk2.Color color) {
        return android.graphics.Color.argb(Math.round(color.alpha * 255), Math.round(color.red * 255),
                Math.round(color.green * 255), Math.round(color.blue * 255));
    }

    synchronized void release() {
        pictures.clear();
        for (MediaMetadataRetriever retriever : retrievers.values()) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        retrievers.clear();
    }
}
