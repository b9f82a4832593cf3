package com.kwai.video.ksvodplayerkit;

/**
 * Stand-in for the native ksvodplayer SDK's player listeners, under the shortened names its
 * callers use: a_2.k() prepared, b.a(what, extra) info, c.b(what, extra) error. Info codes sent by
 * the stand-in core player f: 10207 first frame, 10103 seek (extra 5 done, 4 rendering again),
 * 10100 playing resumed, 10208 end, 701/702 buffering start/end.
 */
public interface d {
    interface a_2 {
        void k();
    }

    interface b {
        void a(int what, int extra);
    }

    interface c {
        void b(int what, int extra);
    }
}
