/*
 * Tells whether an exception means the call was cancelled or its socket closed. It compares the
 * trimmed message, ignoring case, with fixed texts.
 */
package xyz.fenverio.lolita.framework.net;

import java.io.IOException;
import java.net.SocketException;

public final class NetExceptionUtils {
    public static boolean isCancelOrClosed(final Exception e) {
        if (e == null) {
            return false;
        }

        if (e instanceof SocketException) {
            String message = e.getMessage();
            if (message != null) {
                message = message.trim();
            }

            if ("Socket closed".equalsIgnoreCase(message)) {
                return true;
            }
        }

        // SocketException is an IOException, so a socket error reading "Canceled" also matches
        // here; a null message never matches.
        if (e instanceof IOException) {
            String message = e.getMessage();
            if (message != null) {
                message = message.trim();
            }

            if ("Canceled".equalsIgnoreCase(message)) {
                return true;
            }
        }

        return false;
    }
}
