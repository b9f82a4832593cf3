package com.kwai.video.ksvodplayerkit;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for the native ksvodplayer SDK's core player, with the shortened names its callers use.
 * It plays the builder's URL (c, else the first of d) with an Android MediaPlayer (field c; d, a
 * second player, stays null) on surface a, and reports to m (prepared), o (info, codes in d) and
 * n (error). a() prepares asynchronously, b() is playing, c() position ms, d() duration ms.
 * b_3 guards c and d; j/l mark a seek in progress / done. g_3.g and h keep the play stats.
 */
public class f {

    /** Play stats: a prepare ms, b first-frame ms, c played ms, d seeks, e stalls. */
    public static final class b {
        public long a;
        public long b;
        public long c;
        public long d;
        public long e;
    }

    /** Holder of the current play's stats. */
    public static final class PlayStats {
        public final b g = new b();
    }

    public final Object b_3 = new Object();
    public Surface a;
    public KSVodMediaPlayer c;
    public KSVodMediaPlayer d;
    public volatile d.a_2 m;
    public volatile d.c n;
    public volatile d.b o;
    public volatile boolean j;
    public volatile boolean l;
    public final PlayStats g_3 = new PlayStats();
    /** Seeks in this play. */
    public volatile long h;
    /** The URL played, also the key of its remembered position. */
    public final String e_3;

    private final Context context;
    private long prepareStartedAt;
    private long startedAt;
    private boolean firstFrameSent;

    public f(KSVodPlayerBuilder builder) {
        context = builder.b;
        e_3 = builder.c != null && !builder.c.isEmpty() ? builder.c
                : (builder.d != null && !builder.d.isEmpty() ? builder.d.get(0) : null);
    }

    public void a() throws IOException {
        KSVodMediaPlayer player = new KSVodMediaPlayer(this, this::onStarted);
        player.setOnPreparedListener(this::onPrepared);
        player.setOnInfoListener(this::onInfo);
        player.setOnErrorListener(this::onError);
        player.setOnSeekCompleteListener(this::onSeekComplete);
        player.setOnCompletionListener(mp -> {
            g_3.g.c += SystemClock.elapsedRealtime() - startedAt;
            info(10208, 0);
        });
        synchronized (b_3) {
            if (c != null) {
                c.releaseAsync();
            }
            c = player;
            if (a != null) {
                player.setSurface(a);
            }
        }
        prepareStartedAt = SystemClock.elapsedRealtime();
        player.setDataSource(context, Uri.parse(e_3));
        player.prepareAsync();
    }

    public boolean b() {
        synchronized (b_3) {
            return c != null && c.isPlaying();
        }
    }

    public long c() {
        synchronized (b_3) {
            return c != null ? c.getCurrentPosition() : 0;
        }
    }

    public long d() {
        synchronized (b_3) {
            return c != null ? Math.max(0, c.getDuration()) : 0;
        }
    }

    private void onPrepared(MediaPlayer mp) {
        g_3.g.a = SystemClock.elapsedRealtime() - prepareStartedAt;
        long resume = e.a().take(e_3);
        if (resume > 0) {
            mp.seekTo((int) resume);
        }
        d.a_2 listener = m;
        if (listener != null) {
            listener.k();
        }
    }

    private void onStarted() {
        startedAt = SystemClock.elapsedRealtime();
        if (!firstFrameSent) {
            firstFrameSent = true;
            g_3.g.b = startedAt - prepareStartedAt;
            info(10207, 0);
        } else {
            info(10100, 0);
        }
    }

    private boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            g_3.g.e++;
            info(701, extra);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            info(702, extra);
        }
        return true;
    }

    private void onSeekComplete(MediaPlayer mp) {
        if (j) {
            j = false;
            l = true;
            h++;
            g_3.g.d = h;
            info(10103, 5);
            info(10103, 4);
        }
    }

    private boolean onError(MediaPlayer mp, int what, int extra) {
        d.c listener = n;
        if (listener != null) {
            listener.b(what, extra);
        }
        return true;
    }

    private void info(int what, int extra) {
        d.b listener = o;
        if (listener != null) {
            listener.a(what, extra);
        }
    }
}
