package com.kwai.video.editorsdk2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) preview surface: a plain View that draws the
 * attached player's frame at its own size. It draws nothing between onPause and onResume.
 */
public class PreviewTextureView extends View {

    private PreviewPlayer player;
    private boolean paused;
    private Bitmap frame;
    private int frameRevision = -1;

    public PreviewTextureView(Context context) {
        super(context);
    }

    public PreviewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreviewPlayer(PreviewPlayer previewPlayer) {
        if (player != null) {
            player.detach(this);
        }
        player = previewPlayer;
        if (player != null) {
            player.attach(this);
        }
        frame = null;
        invalidate();
    }

    public PreviewPlayer getPreviewPlayer() {
        return player;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paused || player == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (frame == null || frameRevision != player.getRevision()
                || frame.getWidth() != getWidth() || frame.getHeight() != getHeight()) {
            frame = player.renderFrame(getWidth(), getHeight());
            frameRevision = player.getRevision();
        }
        if (frame != null) {
            canvas.drawBitmap(frame, 0, 0, null);
        }
    }
}
