/*
 * Collects animated overlay assets opened from files and writes them into the project when
 * commit() runs. Each addImage call opens the file, gives the asset a single keyframe, stores it
 * under the next load index and raises maxDuration. It returns a KeyFrameEditor that edits that
 * keyframe in place. commit() stretches the display ranges and the first track's clipped range to
 * maxDuration, copies the assets into project.animatedSubAssets in load order, and syncs through
 * the PreviewController.
 */
package com.kwai.android.foundation.crop.editor;

import com.kwai.android.foundation.crop.chain.FileCrop;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * 动画文件编辑器
 * @see #addImage(File)
 * @see #addImage(File, double)
 */
public final class AnimatedSubAssetEditor implements FileCrop {

    /**
     * commit() writes the asset array and the first track's settings directly into this object.
     */
    private EditorSdk2.VideoEditorProject project;

    /**
     * Receives minDuration in commit() and clear(), and is synced and returned by getResult().
     */
    private PreviewController editor;

    /**
     * The TreeMap sorts by SubAssetKey.index, so commit() emits assets in load order, and the
     * path never affects that order.
     */
    private Map<SubAssetKey, EditorSdk2.AnimatedSubAsset> subAssets;

    /**
     * This holds the longest duration loaded since the last reset, and zero means nothing is
     * loaded. commit() stretches the display ranges and the first track to it.
     */
    private double maxDuration = 0;

    AnimatedSubAssetEditor(EditorSdk2.VideoEditorProject project, PreviewController editor) {
        this.subAssets = new TreeMap<>();
        this.project = project;
        this.editor = editor;
    }

    /**
     * Returns null with the trace printed if anything throws, so callers must check before
     * chaining. If openAnimatedSubAsset fails, nothing is added to the map.
     */
    @Override
    public final CropStep addImage(File file) {
        try {
            EditorSdk2.AnimatedSubAsset animatedSubAsset = EditorSdk2Utils.openAnimatedSubAsset(file.getAbsolutePath());
            // The index is the map size before insertion, so keys run 0, 1, 2 and so on until
            // clear() clears the map.
            SubAssetKey key = new SubAssetKey(subAssets.size(), file.getAbsolutePath());
            subAssets.put(key, animatedSubAsset);

            // addImage(File) always uses a fixed two-second animation, while addImage(File, double) takes the length
            // from the caller.
            final double duration = 2.0;

            // Unlike the other overload, this range is not widened to maxDuration here; commit()
            // widens it later.
            animatedSubAsset.displayRange = EditorSdk2Utils.createTimeRange(0, duration);

            EditorSdk2.SubAssetAnimationKeyFrame keyFrame = new EditorSdk2.SubAssetAnimationKeyFrame();
            keyFrame.duration = duration;

            // With the fixed length, maxDuration only becomes 2.0 if everything loaded so far is
            // shorter, for example after a 1.5-second asset from the other overload.
            if (duration > maxDuration) {
                maxDuration = duration;
            }

            animatedSubAsset.keyFrames = new EditorSdk2.SubAssetAnimationKeyFrame[]{keyFrame};

            // The KeyFrameEditor constructor resets the keyframe transform to identity, so the
            // setters start from there.
            return new KeyFrameEditor(keyFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public final CropStep addImage(File file, double duration) {
        try {
            EditorSdk2.AnimatedSubAsset animatedSubAsset = EditorSdk2Utils.openAnimatedSubAsset(file.getAbsolutePath());
            // Unlike addImage(File), this also sets clippedRange. The display range is widened to the
            // longest asset so far: loading 3 then 5 gives this asset 0–5, while the earlier asset
            // stays 0–3 until commit().
            animatedSubAsset.clippedRange = EditorSdk2Utils.createTimeRange(0, duration);

            EditorSdk2.SubAssetAnimationKeyFrame keyFrame = new EditorSdk2.SubAssetAnimationKeyFrame();
            keyFrame.duration = duration;
            animatedSubAsset.keyFrames = new EditorSdk2.SubAssetAnimationKeyFrame[]{keyFrame};

            SubAssetKey key = new SubAssetKey(subAssets.size(), file.getAbsolutePath());
            subAssets.put(key, animatedSubAsset);

            if (duration > maxDuration) {
                maxDuration = duration;
            }

            // Reads maxDuration after the update above, so a shorter asset loaded after a longer
            // one still gets the longer range: loading 5 then 3 gives this asset 0–5.
            animatedSubAsset.displayRange = EditorSdk2Utils.createTimeRange(0, maxDuration);

            return new KeyFrameEditor(keyFrame);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The project keeps its current animatedSubAssets until the next commit(), and the next key
     * index starts again at 0.
     */
    @Override
    public final FileCrop clear() {
        subAssets.clear();
        maxDuration = 0;
        // Also clears the controller's minDuration, because commit() with no assets leaves it
        // untouched.
        editor.minDuration = 0;
        return this;
    }


    @Override
    public final void commit() {

        // The TreeMap key set iterates in ascending index, which is load order.
        List<EditorSdk2.AnimatedSubAsset> animatedSubAssets = new ArrayList<>();
        for (SubAssetKey key : subAssets.keySet()) {
            animatedSubAssets.add(subAssets.get(key));
        }

        if (animatedSubAssets.isEmpty()) {
            // With nothing loaded, only the overlay list is cleared; the first track and
            // editor.minDuration are left as they were.
            project.animatedSubAssets = null;
        } else {

            // Zero here means no loaded duration was positive. Otherwise ranges of 0–2 and 0–5
            // both become 0–5.
            if (maxDuration != 0) {
                for (EditorSdk2.AnimatedSubAsset animatedSubAsset : animatedSubAssets) {
                    if (animatedSubAsset.displayRange != null) {
                        animatedSubAsset.displayRange = EditorSdk2Utils.createTimeRange(0, maxDuration);
                    }
                }
            }

            try {
                EditorSdk2.InputFileOptions inputFileOptions = new EditorSdk2.InputFileOptions();
                inputFileOptions.frameRate = EditorSdk2Utils.createRational(20, 1);

                editor.minDuration = maxDuration;

                // 如果不够长，就设置为动画的长度，如果够长，就使用当前轨道的长度
                EditorSdk2.TimeRange boundTimeRange = project.trackAssets[0].clippedRange;
                // The clipped range only grows: start 1 and duration 3 with maxDuration 5 becomes
                // start 1, duration 5, while a duration of 8 stays 8.
                if (boundTimeRange != null) {
                    project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(boundTimeRange.start,
                            Math.max(maxDuration, boundTimeRange.duration));
                } else {
                    // With no clipped range, the new range starts at 0.
                    project.trackAssets[0].clippedRange = EditorSdk2Utils.createTimeRange(0,
                            Math.max(maxDuration, EditorSdk2Utils.getComputedDuration(editor.project)));
                }
                project.trackAssets[0].assetPathOptions = inputFileOptions;
                project.trackAssets[0].positioningMethod = 1;

                // A new array replaces any earlier one and holds the same asset objects as the
                // map.
                project.animatedSubAssets = new EditorSdk2.AnimatedSubAsset[animatedSubAssets.size()];
                for (int i = 0; i < animatedSubAssets.size(); i++) {
                    project.animatedSubAssets[i] = animatedSubAssets.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The returned controller is discarded; the call is made for its syncProject() effect.
        getResult();
    }

    @Override
    public final PreviewController getResult() {
        editor.syncProject();
        return editor;
    }

    /**
     * compareTo uses only index, so the TreeMap treats keys with equal indices as one key whatever
     * their paths. Indices come from subAssets.size(), so they stay distinct until clear().
     */
    final class SubAssetKey implements Comparable{

        private int index;

        private String path;

        @Override
        public final int compareTo(Object o) {
            SubAssetKey subAssetKey = (SubAssetKey) o;
            return index - subAssetKey.index;
        }

        public SubAssetKey(int index, String path) {
            this.index = index;
            this.path = path;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SubAssetKey that = (SubAssetKey) o;
            return index == that.index && Objects.equals(path, that.path);
        }

        @Override
        public final int hashCode() {
            return Objects.hash(index, path);
        }


    }

    /**
     * 动画关键帧编辑器
     * @see #setPositionX(double)
     * @see #setPositionY(double)
     * @see #setRotation(double)
     * @see #setScaleX(double)
     * @see #setScaleY(double)
     */
    public final class KeyFrameEditor implements CropStep{

        /**
         * This is the object stored in the asset's keyframes array, so each setter changes that
         * asset directly.
         */
        private EditorSdk2.SubAssetAnimationKeyFrame keyFrame;

        /**
         * If creating the identity transform throws, the trace is printed and the setters work on
         * whatever transform the keyframe already had.
         */
        public KeyFrameEditor(EditorSdk2.SubAssetAnimationKeyFrame keyFrame) {
            this.keyFrame = keyFrame;
            try {
                keyFrame.assetTransformation = EditorSdk2Utils.createIdentityTransform();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each setter stores its value unchanged in one transform field and returns this for
         * chaining.
         */
        @Override
        public final CropStep setPositionX(double x) {
            keyFrame.assetTransformation.positionX = x;
            return this;
        }

        @Override
        public final CropStep setPositionY(double y) {
            keyFrame.assetTransformation.positionY = y;
            return this;
        }

        @Override
        public final CropStep setRotation(double rotation) {
            keyFrame.assetTransformation.rotate = rotation;
            return this;
        }

        @Override
        public final CropStep setScaleX(double scale) {
            keyFrame.assetTransformation.scaleX = scale;
            return this;
        }


        @Override
        public final CropStep setScaleY(double scale) {
            keyFrame.assetTransformation.scaleY = scale;
            return this;
        }


    }

}
