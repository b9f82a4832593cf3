/*
 * Wraps the f instance that the nested Builder creates and turns its events into a State value and
 * a buffering flag, reported to a Listener under a caller-chosen key. The control calls
 * setSurface, start, pause, seekTo and release act on the f instance's c and d members while
 * holding its b_3 lock. Each of start, pause, seekTo and release first clears the handler, which
 * cancels any pending progress tick. The constructor stores this object in the f instance's m, n
 * and o fields, and the overridden k(), a(what, extra) and b(what, extra) move the state and relay
 * events. Posted to handler as a Runnable, it reports progress once a second. initPlayerSdk does
 * process-wide setup behind a static flag.
 */
package com.android.kwai.foundation.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.kwai.kanas.Kanas;
import com.kwai.kanas.model.TaskEvent;
import com.kwai.video.ksvodplayerkit.KSVodPlayerBuilder;
import com.kwai.video.ksvodplayerkit.d;
import com.kwai.video.ksvodplayerkit.f;
import com.kwai.video.ksvodplayerkit.g;
import com.kwai.video.ksvodplayerkit.g$1;
import com.kwai.video.ksvodplayerkit.h$1;
import com.kwai.video.ksvodplayerkit.h$2;
import com.kwai.video.smartdns.DnsResolver;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayerInitConfig;
import tv.danmaku.ijk.media.player.kwai_player.KwaiMediaPlayer;

public final class KwaiPlayer
        implements d.a_2, d.b, d.c, Runnable {

    /**
     * Receives the raw (what, extra) pairs from a(). It gets 107 in place of 10207 and of 10103
     * with extra 4, and 106 in place of 10103 with extra 5. Code 10100 is never forwarded to it.
     */
    public d.b playerListener;
    /**
     * Set only after every setup step in initPlayerSdk has returned, so later calls return at
     * once.
     */
    private static boolean initialized;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread needs one.
     * The only thing this class posts to it is itself, which is why each method can clear all
     * callbacks and messages freely.
     */
    public Handler handler = new Handler();
    /**
     * Starts as UNKNOWN, so isAvailable stays false until k() sets PREPARED.
     */
    public State state = State.UNKNOWN;
    public f corePlayer;
    /**
     * Set by prepareAsync and by what 701. Cleared by k(), by the render-start paths in a(), and
     * by what 702 and 10208.
     */
    public boolean buffering = false;
    public String playerKey;
    public Listener callback;
    /**
     * Makes the render-start path run once. A seek completion (10103 with extra 5) or an end
     * (10208) resets it so the path can run again.
     */
    private boolean frameReported = false;

    /**
     * Package-private, so outside this package instances come from Builder.build.
     */
    KwaiPlayer(f player, String playerKey) {
        corePlayer = player;
        player.m = this;
        player.o = this;
        player.n = this;
        this.playerKey = playerKey;
    }

    static void initPlayerSdk(final Context context) {
        if (initialized) {
            return;
        }
        // If the "ksvodplayer" configuration text is empty, a g$1 built on config is registered
        // under that key with the same object. Otherwise the text is passed directly to config.a.
        final g config = g.a();
        com.kwai.middleware.azeroth.a_2.a_3.a();
        // 获取 ksvodplayer 的项目配置
        String configuration = com.kwai.middleware.azeroth.configs.g.a_2.a().a("ksvodplayer");
        if (TextUtils.isEmpty(configuration)) {
            com.kwai.middleware.azeroth.a_2.a_3.a();
            com.kwai.middleware.azeroth.configs.g.a_2.a().a("ksvodplayer", new g$1(config));
        } else {
            config.a(configuration);
        }

        com.kwai.cache.AwesomeCacheInitConfig.setSoLoader(new h$1(context));

        File cache = context.getExternalCacheDir();
        // Prefers the external cache directory and falls back to the private "vodCache" directory,
        // adding the subfolder ACache in both cases; for example, an external cache of /x/cache
        // gives /x/cache/ACache.
        String cachePath = cache != null ? cache.getAbsolutePath() + File.separator + "ACache" :
                context.getDir("vodCache", Context.MODE_PRIVATE) + File.separator + "ACache";
        com.kwai.cache.AwesomeCacheInitConfig.init(context,
                cachePath,
                g.a().a);

        com.kwai.cache.AwesomeCache.globalEnableCache(true);
        IjkMediaPlayerInitConfig.setSoLoader(new h$2(context));
        IjkMediaPlayerInitConfig.init(context);

        IjkMediaPlayer.native_profileBegin("libkwaiplayer.so");
        KwaiMediaPlayer.native_setLogLevel(4);
        KwaiMediaPlayer.native_setKwaiLogLevel(4);
        DnsResolver.getInstance().init(context);
        // Sends the kit's log output to android.util.Log with this mapping: a goes to verbose, b
        // to info, c to debug, d to warn and e to error. The mapping does not follow the
        // alphabetical order of the level names.
        com.kwai.video.ksvodplayerkit.a.b.a(new com.kwai.video.ksvodplayerkit.a.a_2() {
            @Override
            public final void a(String TAG, String msg) {
                Log.v(TAG, msg);
            }

            @Override
            public final void b(String TAG, String msg) {
                Log.i(TAG, msg);
            }

            @Override
            public final void c(String TAG, String msg) {
                Log.d(TAG, msg);
            }

            @Override
            public final void d(String TAG, String msg) {
                Log.w(TAG, msg);
            }

            @Override
            public final void e(String TAG, String msg) {
                Log.e(TAG, msg);
            }
        });

        // Set last, so if any step above throws, the flag stays false and the next call repeats
        // the whole setup.
        initialized = true;
    }

    /**
     * A null surface is ignored, so a previously set surface stays in place. The surface is stored
     * in a even when c is null, and it is applied to c at once when c exists.
     */
    public final void setSurface(Surface surface) {
        f player = corePlayer;
        if (surface != null)
            synchronized (player.b_3) {
                player.a = surface;
                if (player.c != null) {
                    player.c.setSurface(player.a);
                }
            }
    }

    public final void prepareAsync() {
        try {
            // buffering stays true until k() clears it. A synchronous failure is reported through
            // b() as an error (1 = MEDIA_ERROR_UNKNOWN, -1004 = MEDIA_ERROR_IO).
            buffering = true;
            // Catching here means a synchronous failure reaches the caller as onError rather than
            // a throw, and the ERROR state then makes start, pause, k() and a() ignore later
            // calls.
            corePlayer.a();
        } catch (Exception e) {
            Log.e("KwaiPlayer", "prepareAsync failed", e);
            b(1, -1004);
        }
    }

    public final void start() {
        handler.removeCallbacksAndMessages(null);
        // Once the state is ERROR or STOPED, the call is ignored. Otherwise the state becomes
        // STARTED even when c and d are null.
        if (isStoppedOrError()) {
            return;
        }
        state = State.STARTED;
        f player = corePlayer;
        synchronized (player.b_3) {
            // Each of c and d is started only when it is not already playing, so repeating the
            // call does not restart playback.
            if ((player.c != null) && !player.c.isPlaying()) {
                player.c.start();
            }
            if ((player.d != null) && !player.d.isPlaying()) {
                player.d.start();
            }
        }
    }

    /**
     * The state becomes PAUSED and onPause fires only when the player is not stopped or in error.
     * The progress tick cancelled here is posted again by a() on what 10100 or on a render-start
     * event.
     */
    public final void pause() {
        handler.removeCallbacksAndMessages(null);
        if (isStoppedOrError()) {
            return;
        }
        state = State.PAUSED;
        f player = corePlayer;
        synchronized (player.b_3) {
            if ((player.c != null) && player.c.isPlaying()) {
                player.c.pause();
            }
            if ((player.d != null) && player.d.isPlaying()) {
                player.d.pause();
            }
        }
        if (callback != null) {
            callback.onPause(playerKey);
        }
    }

    /**
     * The state is left unchanged, and the call does nothing when c is null. Ticks stay stopped
     * until a() sees the next render-start event after the seek-complete event has reset
     * frameReported.
     */
    public final void seekTo(long seekTo) {
        handler.removeCallbacksAndMessages(null);
        f player = corePlayer;
        synchronized (player.b_3) {
            if (player.c != null) {
                player.j = true;
                player.l = false;
                player.c.seekTo(seekTo);
            }
        }
    }

    public final void release() {
        handler.removeCallbacksAndMessages(null);
        f player = corePlayer;
        synchronized (player.b_3) {
            if (player.c != null) {
                // Builds a JSON object of the form {"qos": "<stat json>", "stats": "<json>"}. Both
                // values are added as strings, so the nested JSON is embedded as text rather than
                // as objects.
                String statJson = player.c.getVodStatJson();
                JsonObject qosJson = new JsonObject();
                qosJson.addProperty("qos", statJson);
                if (player.g_3.g != null) {
                    // Copies four fields of player.g_3.g and also player.h into a new f.b, which
                    // Gson then serialises.
                    f.b playerStatV2 = new f.b();
                    playerStatV2.c = player.g_3.g.c;
                    playerStatV2.b = player.g_3.g.b;
                    playerStatV2.a = player.g_3.g.a;
                    playerStatV2.e = player.g_3.g.e;
                    playerStatV2.d = player.h;
                    String logVideoStatJson = new Gson().toJson((Object) playerStatV2);
                    qosJson.addProperty("stats", logVideoStatJson);
                }
                com.kwai.video.ksvodplayerkit.a.b.c("KSVodPlayer", "logVideoStatJson VP_PLAYFINISHED；" + qosJson.toString());
                TaskEvent event = TaskEvent.builder().action("VP_PLAYFINISHED").details(qosJson.toString()).build();
                // The event is queued only when Kanas has client info. Without it, the statistics
                // are logged above but not sent.
                if (Kanas.Holder.INSTANCE.clientInfo != null) {
                    Kanas.Holder.INSTANCE.addEvent(event);
                }
            }

            // c and d are set to null after releaseAsync, so a second release skips them and only
            // sets RELEASED again and fires onRelease.
            if (player.c != null) {
                player.c.releaseAsync();
                player.c = null;
            }
            if (player.d != null) {
                player.d.releaseAsync();
                player.d = null;
            }
        }
        state = State.RELEASED;
        if (callback != null) {
            callback.onRelease(playerKey);
        }
    }

    /**
     * Returns false while the state is RELEASED or UNKNOWN, or while buffering. Every other state,
     * ERROR and END included, counts as available.
     */
    public final boolean isAvailable() {
        return !(state == State.RELEASED || state == State.UNKNOWN
                || buffering);
    }

    public final boolean isReleased() {
        return state == State.RELEASED;
    }

    public final boolean isPaused() {
        return state == State.PAUSED;
    }

    public final boolean isStopped() {
        return state == State.STOPED;
    }

    public final boolean isEnded() {
        return state == State.END;
    }

    /**
     * Gate used by start, pause, k() and a().
     */
    public final boolean isStoppedOrError() {
        return (state == State.ERROR || state == State.STOPED);
    }

    // 播放器准备完成
    @Override
    public final void k() {
        // Ignored after release, stop or error, so a late call cannot move the state back.
        // Otherwise it sets PREPARED, clears the buffering flag set by prepareAsync, and calls
        // onPrepared.
        if (isReleased()) {
            return;
        }
        if (isStoppedOrError()) {
            return;
        }
        state = State.PREPARED;
        buffering = false;
        if (callback != null) {
            callback.onPrepared(playerKey);
        }
    }

    /**
     * One progress tick: it reports corePlayer.c() and corePlayer.d() to onProgress. Clearing the
     * queue before reposting keeps at most one tick pending, and the tick reposts itself one
     * second later only while corePlayer.b() is true and the player is not released.
     */
    @Override
    public final void run() {

        if (callback != null) {
            long p = corePlayer.c();
            long d = corePlayer.d();
            callback.onProgress(playerKey, p, d);
        }
        handler.removeCallbacksAndMessages(null);
        if (corePlayer.b()
                && !isReleased()) {
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
        }
    }

    // 播放器信息事件
    @Override
    public final void a(int what, int extra) {
        // Drops every info event while the state is ERROR or STOPED.
        if (isStoppedOrError()) {
            return;
        }
        // The one-time render-start path. It reports onRenderingStart, starts the one-second
        // ticks, and sends an immediate onProgress with progress 0; for example, a d() of 60000
        // gives onProgress(key, 0, 60000).
        if (10207 == what) {
            if (!frameReported) {
                buffering = false;
                if (playerListener != null) {
                    playerListener.a(107, -1);
                }
                if (callback != null) {
                    callback.onRenderingStart(playerKey);
                }

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                if (callback != null) {
                    long d = corePlayer.d();
                    callback.onProgress(playerKey, 0, d);
                }
                frameReported = true;
            }
            return;
        }
        // Extra 4 runs the same render-start path but reports c() as the progress. Extra 5 is a
        // seek completion. Any other extra is dropped, and none of them reach playerListener as
        // 10103.
        if (10103 == what) {
            if (extra == 5) {
                handler.removeCallbacksAndMessages(null);
                if (playerListener != null) {
                    playerListener.a(106, -1);
                }
                if (callback != null) {
                    callback.onSeekComplete(playerKey);
                }
                // The tick was cleared just above, so resetting the flag lets the next
                // render-start event after a seek report again and restart the ticks.
                frameReported = false;
            } else if (extra == 4) {
                if (!frameReported) {
                    buffering = false;
                    if (playerListener != null) {
                        playerListener.a(107, -1);
                    }
                    if (callback != null) {
                        callback.onRenderingStart(playerKey);
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                    if (callback != null) {
                        long d = corePlayer.d();
                        long p = corePlayer.c();
                        callback.onProgress(playerKey, p, d);
                    }
                    frameReported = true;
                }
            }
            return;
        }
        // Reports onProgress with d() as both values, so listeners see the position at the end,
        // and then calls onCompletion. Resetting frameReported lets a replay report its render
        // start again.
        if (10208 == what) {
            state = State.END;
            buffering = false;
            handler.removeCallbacksAndMessages(null);
            if (callback != null) {
                long d = corePlayer.d();
                callback.onProgress(playerKey, d, d);
                callback.onCompletion(playerKey);
            }
            frameReported = false;
        } else if (701 == what) {
            buffering = true;
            if (callback != null) {
                callback.onBufferingStart(playerKey);
            }
        } else if (702 == what) {
            buffering = false;
            if (callback != null) {
                callback.onBufferingEnd(playerKey);
            }
        } else if (10100 == what) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            return;
        }

        if (playerListener != null) {
            playerListener.a(what, extra);
        }
    }

    // 播放器出错
    @Override
    public final void b(int what, int extra) {
        // Sets ERROR whatever the current state, even after release, and calls onError. Nothing is
        // forwarded to playerListener.
        state = State.ERROR;
        if (callback != null) {
            callback.onError(playerKey, what, extra);
        }
    }

    /**
     * Every callback receives the playerKey given to Builder. onSeekComplete and onPause have
     * empty defaults.
     */
    public interface Listener {
        void onRenderingStart(String playerKey);

        void onError(String playerKey, int what, int extra);

        void onProgress(String playerKey, long progress, long playable);

        default void onSeekComplete(String playerKey) {
        }

        default void onPause(String playerKey) {
        }

        void onCompletion(String playerKey);

        void onBufferingStart(String playerKey);

        void onBufferingEnd(String playerKey);

        void onPrepared(String playerKey);

        void onRelease(String playerKey);
    }

    public enum State {
        UNKNOWN,
        STARTED,
        STOPED,
        PAUSED,
        PREPARED,
        RELEASED,
        ERROR,
        END,
    }

    /**
     * The key passed to the constructor becomes playerKey for every Listener call, independent of
     * the URL given to setUrl.
     */
    public static final class Builder {
        private String playerKey;
        public KSVodPlayerBuilder playerBuilder;

        public Builder(Context context, String key) {
            playerBuilder = new KSVodPlayerBuilder(context);
            playerKey = key;
        }

        public final Builder setUrl(String dataSource) {
            playerBuilder.c = dataSource;
            return this;
        }

        /**
         * Rejects a builder whose b is null, and a builder that has neither a non-empty c (set by
         * setUrl) nor a non-empty d. For example, setUrl("") alone fails unless d was filled
         * through playerBuilder.
         */
        public final KwaiPlayer build() {
            KSVodPlayerBuilder builder = playerBuilder;
            if (builder.b == null) {
                throw new IllegalArgumentException("Wrong Input Arguments! Please set context!");
            }
            if ((builder.c == null || TextUtils.isEmpty(builder.c)) && (builder.d == null || builder.d.isEmpty())) {
                throw new IllegalArgumentException("Wrong Input Arguments! Please SetDatasource!");
            }
            f corePlayer = new f(builder);
            return new KwaiPlayer(corePlayer, playerKey);
        }
    }
}
