/*
 * Edits how the padding area is filled, through paddingAreaOptions of the project's first track
 * asset and through the project's marginColor. Each setter creates the option objects it needs
 * when they are null, so the calls can come in any order. disableBlurBackground drops all of those
 * options at once. Changes reach the preview only when getResult calls syncProject.
 */
package com.kwai.android.foundation.crop.editor;

import android.graphics.Color;

import com.kwai.android.foundation.crop.chain.CropChain;
import com.kwai.video.editorsdk2.EditorSdk2Utils;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

@SuppressWarnings("unused")
public final class PaddingAreaEditor implements CropChain {

    private EditorSdk2.VideoEditorProject project;
    private PreviewController controller;

    PaddingAreaEditor(EditorSdk2.VideoEditorProject project, PreviewController controller) {
        this.project = project;
        this.controller = controller;
    }

    @Override
    public final CropChain resetPadding() {
        // Sets marginColor, not paddingAreaOptions.color, to opaque black; each Android channel
        // from 0 to 255 is divided by 255 to give a float from 0 to 1.
        project.marginColor = EditorSdk2Utils.createRGBAColor(Color.red(Color.BLACK) / 255f, Color.green(Color.BLACK) / 255f,
                Color.blue(Color.BLACK) / 255f, Color.alpha(Color.BLACK) / 255f);
        return this;
    }

    @Override
    public final CropChain setBackgroundColor(int color) {

        // Example: 0xFF336699 gives red 51/255 = 0.2, green 102/255 = 0.4, blue 153/255 = 0.6 and
        // alpha 1.0.
        EditorSdk2.Color paddingColor = EditorSdk2Utils.createRGBAColor(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
        // The options are created on first use, so this also works after disableBlurBackground() has set them to
        // null.
        if (project.trackAssets[0].paddingAreaOptions == null) {
            project.trackAssets[0].paddingAreaOptions = new EditorSdk2.PaddingAreaOptions();
        }
        project.trackAssets[0].paddingAreaOptions.color = paddingColor;

        return this;
    }


    @Override
    public final CropChain setBackgroundImage(String path) {
        if (project.trackAssets[0].paddingAreaOptions == null) {
            project.trackAssets[0].paddingAreaOptions = new EditorSdk2.PaddingAreaOptions();
        } else {
            // Clears a useCurrentFrame set earlier by useVideoFrameBackground; a newly created
            // options object keeps its defaults instead.
            project.trackAssets[0].paddingAreaOptions.useCurrentFrame = false;
        }
        if (project.trackAssets[0].paddingAreaOptions.image == null) {
            project.trackAssets[0].paddingAreaOptions.image = new EditorSdk2.PaddingAreaImageOptions();
        }
        project.trackAssets[0].paddingAreaOptions.image.path = path;
        return this;
    }

    @Override
    public final CropChain enableBlurBackground() {
        if (project.trackAssets[0].paddingAreaOptions == null) {
            project.trackAssets[0].paddingAreaOptions = new EditorSdk2.PaddingAreaOptions();
        }
        if (project.trackAssets[0].paddingAreaOptions.image == null) {
            project.trackAssets[0].paddingAreaOptions.image = new EditorSdk2.PaddingAreaImageOptions();
        }
        if (project.trackAssets[0].paddingAreaOptions.image.blurOptions == null) {
            project.trackAssets[0].paddingAreaOptions.image.blurOptions = new EditorSdk2.BlurOptions();
        }
        // Only the blur settings are written; image.path and useCurrentFrame keep whatever earlier
        // calls set.
        project.trackAssets[0].paddingAreaOptions.image.blurOptions.type = 1;
        project.trackAssets[0].paddingAreaOptions.image.blurOptions.gaussianBlurRadius = 0.03f;
        return this;
    }

    @Override
    public final CropChain useVideoFrameBackground() {
        if (project.trackAssets[0].paddingAreaOptions == null) {
            project.trackAssets[0].paddingAreaOptions = new EditorSdk2.PaddingAreaOptions();
        }
        // Any image options are kept, and a later setBackgroundImage turns this flag off again.
        project.trackAssets[0].paddingAreaOptions.useCurrentFrame = true;
        return this;
    }

    @Override
    public final CropChain disableBlurBackground() {
        // Drops the whole options object, not only the blur: the color, the image path and
        // useCurrentFrame go with it.
        project.trackAssets[0].paddingAreaOptions = null;
        return this;
    }

    @Override
    public final PreviewController getResult() {
        return controller.syncProject();
    }
}
