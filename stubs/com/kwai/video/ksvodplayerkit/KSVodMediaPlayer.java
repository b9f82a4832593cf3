package com.kwai.video.ksvodplayerkit;

import android.media.MediaPlayer;

import com.google.gson.JsonObject;

/**
 * Part of the ksvodplayer stand-in: the media player the core player f drives, an Android
 * MediaPlayer with the calls the SDK's players offer (seek by long ms, play stats as JSON, release
 * off the caller's thread) and a hook told when playback starts.
 */
public class KSVodMediaPlayer extends MediaPlayer {

    private final Runnable onStarted;
    private final f owner;

    KSVodMediaPlayer(f owner, Runnable onStarted) {
        this.owner = owner;
        this.onStarted = onStarted;
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        if (onStarted != null) {
            onStarted.run();
        }
    }

    public void seekTo(long msec) {
        seekTo((int) Math.min(Integer.MAX_VALUE, Math.max(0, msec)));
    }

    public String getVodStatJson() {
        JsonObject json = new JsonObject();
        json.addProperty("url", owner.e_3);
        json.addProperty("prepare_ms", owner.g_3.g.a);
        json.addProperty("first_frame_ms", owner.g_3.g.b);
        json.addProperty("stalls", owner.g_3.g.e);
        json.addProperty("seeks", owner.h);
        return json.toString();
    }

    public void releaseAsync() {
        new Thread(this::release, "KSVodPlayerRelease").start();
    }
}
