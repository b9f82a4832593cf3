/*
 * Hosts the editing preview: the constructor places a full-size PreviewTextureView as the first
 * child, and binding a PreviewController connects that view to the controller's previewPlayer.
 * Later, refresh asks the bound controller to sync its project and then redraws the texture view.
 */
package com.kwai.android.foundation.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwai.android.foundation.crop.editor.PreviewController;
import com.kwai.video.editorsdk2.PreviewTextureView;

/**
 * The editor canvas: a FrameLayout whose first child, previewContainer, shows the controller's
 * preview player; overlays (stickers, texts) are added above it. Binding a controller makes this
 * view its cropHolder, so editors can read the canvas back from the controller.
 */
public class PreviewContainerView extends FrameLayout {

    public final PreviewTextureView previewContainer;
    private PreviewController controller;

    public PreviewContainerView(Context context) {
        this(context, null);
    }

    public PreviewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewContainer = new PreviewTextureView(context);
        // Index 0 keeps the preview beneath every later child, whatever order the overlays arrive
        // in.
        addView(previewContainer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the controller's player; null unbinds (the controller calls this on release). */
    public void setPreviewPlayer(PreviewController previewController) {
        // The controller is stored before the null check, so after unbinding, refresh no longer
        // calls syncProject.
        controller = previewController;
        if (previewController == null) {
            previewContainer.setPreviewPlayer(null);
            return;
        }
        previewController.cropHolder = this;
        previewContainer.setPreviewPlayer(previewController.previewPlayer);
    }

    /** Pushes the controller's project edits to the player and redraws the preview. */
    public void refresh() {
        if (controller != null) {
            controller.syncProject();
        }
        // Runs even with no controller bound, so the texture view is always redrawn.
        previewContainer.invalidate();
    }
}
