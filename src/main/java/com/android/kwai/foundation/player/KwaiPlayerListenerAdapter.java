package com.android.kwai.foundation.player;

/**
 * A Listener whose methods are all no-ops. onError, onProgress, onBufferingStart and
 * onBufferingEnd are final, so subclasses can override only the other five.
 */
public abstract class KwaiPlayerListenerAdapter
        implements KwaiPlayer.Listener {
    @Override
    public void onRenderingStart(String dataSource) {

    }

    @Override
    public final void onError(String dataSource, int what, int extra) {

    }

    @Override
    public final void onProgress(String dataSource, long progress, long playable) {

    }

    @Override
    public void onSeekComplete(String dataSource) {

    }

    @Override
    public void onCompletion(String dataSource) {

    }

    @Override
    public final void onBufferingStart(String dataSource) {

    }

    @Override
    public final void onBufferingEnd(String dataSource) {

    }

    @Override
    public void onPrepared(String dataSource) {

    }

    @Override
    public void onRelease(String dataSource) {

    }
}
