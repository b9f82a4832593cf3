/* Stand-in for the native ksvodplayer SDK's log printer (native SDK, not rebuilt), under the shortened name its callers use. */
package com.kwai.video.ksvodplayerkit.a;

/** Prints one SDK log line: a verbose, b info, c debug, d warning, e error. */
public interface a_2 {
    void a(String tag, String msg);

    void b(String tag, String msg);

    void c(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);
}
