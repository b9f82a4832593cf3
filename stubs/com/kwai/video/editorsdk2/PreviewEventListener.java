package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) preview callbacks, delivered on the main
 * thread by the stand-in PreviewPlayer.
 */
public interface PreviewEventListener {
    void onWaiting(PreviewPlayer previewPlayer);

    void onSeeked(PreviewPlayer previewPlayer);

    void onLoadedData(PreviewPlayer previewPlayer);

    void onSeeking(PreviewPlayer previewPlayer);

    void onPlaying(PreviewPlayer previewPlayer);

    void onPlay(PreviewPlayer previewPlayer);

    void onPause(PreviewPlayer previewPlayer);

    void onError(PreviewPlayer previewPlayer);

    void onTimeUpdate(PreviewPlayer previewPlayer, double time);

    void onEnd(PreviewPlayer previewPlayer);

    void onFrameRender(PreviewPlayer previewPlayer, double time, long[] renderedIds);

    void onSlideShowReady(PreviewPlayer previewPlayer);
}
