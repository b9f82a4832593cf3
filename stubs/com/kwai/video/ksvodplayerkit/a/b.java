/* Stand-in for the native ksvodplayer SDK's log (native SDK, not rebuilt), under the shortened name its callers use. */
package com.kwai.video.ksvodplayerkit.a;

/** The SDK's log: a(printer) sets where lines go; c(tag, msg) logs at debug level. */
public final class b {
    private static volatile a_2 printer;

    private b() {
    }

    public static void a(a_2 logPrinter) {
        printer = logPrinter;
    }

    public static void c(String tag, String msg) {
        a_2 p = printer;
        if (p != null) {
            p.c(tag, msg);
        }
    }
}
