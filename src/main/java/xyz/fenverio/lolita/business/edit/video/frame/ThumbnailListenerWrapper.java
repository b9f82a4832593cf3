/*
 * Adapts a thumbnail listener so the generator's callbacks reach it on the main thread. Each
 * callback builds a Handler on the main looper and posts the call, so the listener can update
 * views. A null listener silently drops every callback.
 */
package xyz.fenverio.lolita.business.edit.video.frame;

import android.os.Handler;
import android.os.Looper;

import com.kwai.android.foundation.crop.chain.ThumbnailGenerator2;
import com.kwai.android.foundation.crop.editor.PreviewController;

import java.util.List;

final class ThumbnailListenerWrapper implements ThumbnailGenerator2.ThumbnailListener {
    final ThumbnailGenerator2.ThumbnailListener listener;

    ThumbnailListenerWrapper(ThumbnailGenerator2.ThumbnailListener listener) {
        this.listener = listener;
    }

    @Override
    public void onThumbnail(PreviewController previewController, Object frame, int index, long total, double ts) {
        // The cast runs on the calling thread and throws ClassCastException if a frame is not a
        // String path.
        final String path = (String) frame;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnail(previewController, path, index, total, ts));
        }
    }

    @Override
    public void onThumbnails(PreviewController previewController, List list, double ts) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onThumbnails(previewController, list, ts));
        }

    }
}
