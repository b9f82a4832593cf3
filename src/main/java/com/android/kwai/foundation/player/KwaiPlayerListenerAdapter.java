/*
 * Supplies empty bodies for KwaiPlayer.Listener callbacks. onError, onProgress, onBufferingStart
 * and onBufferingEnd are final, so a subclass cannot receive those events. onRenderingStart,
 * onSeekComplete, onCompletion, onPrepared, onRelease and the inherited onPause can still be
 * overridden.
 */
package com.android.kwai.foundation.player;

public abstract class KwaiPlayerListenerAdapter
        implements KwaiPlayer.Listener {
    @Override
    public void onRenderingStart(String playerKey) {

    }

    @Override
    public final void onError(String playerKey, int what, int extra) {

    }

    @Override
    public final void onProgress(String playerKey, long progress, long playable) {

    }

    @Override
    public void onSeekComplete(String playerKey) {

    }

    @Override
    public void onCompletion(String playerKey) {

    }

    @Override
    public final void onBufferingStart(String playerKey) {

    }

    @Override
    public final void onBufferingEnd(String playerKey) {

    }

    @Override
    public void onPrepared(String playerKey) {

    }

    @Override
    public void onRelease(String playerKey) {

    }
}
