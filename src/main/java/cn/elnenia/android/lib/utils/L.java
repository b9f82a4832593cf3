/*
 * Wraps android.util.Log so that every call is gated by the mutable isDebug flag, skips null or
 * empty messages, and prefixes the tag with "L_". Messages of maxLengthSingleLine characters or
 * more are cut into consecutive chunks, and each chunk is logged as a separate entry. Each level
 * (i, v, d, w, e) repeats the same chunking loop. Each one-argument overload forwards an empty
 * tag, which gives the tag "L_". Both settings are public statics, so changing them affects every
 * later call from any caller.
 */
package cn.elnenia.android.lib.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * @Description: log封装类
 */
public class L {
    /**
     * Read at the start of each call, so setting it to false silences all later logging, including
     * the Throwable-only overloads.
     */
    public static boolean isDebug = true;//控制是否打印日志的开关
    public static final String DEFAULT_TAG = "L";
    /**
     * Chunk size in characters. It must stay positive: with zero, beginIndex and endIndex never
     * advance and the loop never ends.
     */
    public static int maxLengthSingleLine = 2048;

    public static void i(String tag, String msg) {
        if (isDebug) {
            // TextUtils.isEmpty is true for null as well as "", so neither value reaches substring
            // or Log.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            // A message shorter than the limit goes out as one entry. At exactly the limit it
            // takes the loop, which still emits a single chunk.
            if (msg.length() < maxLengthSingleLine) {
                Log.i(SUB_TAG, msg);
            } else {
                // Walks [beginIndex, endIndex) windows. For 5000 characters and a limit of 2048 it
                // logs [0,2048), then [2048,4096), then the tail [4096,5000).
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    // The last window is clipped to the end of the string, so substring never
                    // reads past it.
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                    }
                    Log.i(SUB_TAG, substring);
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            }
        }
    }

    public static void i(String msg) {
        i("", msg);
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            // Uses > rather than <, so a message of exactly the limit length is logged whole here
            // instead of through the loop. The output is the same either way.
            if (msg.length() > maxLengthSingleLine) {
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                    }
                    Log.v(SUB_TAG, substring);
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            } else {
                Log.v(SUB_TAG, msg);
            }
        }
    }

    public static void v(String msg) {
        v("", msg);
    }


    public static void d(String tag, final String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            if (msg.length() < maxLengthSingleLine) {
                Log.d(SUB_TAG, msg);
            } else {
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                    }
                    Log.d(SUB_TAG, substring);
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            }
        }
    }

    public static void d(String msg) {
        d("", msg);
    }


    public static void w(String tag, String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            if (msg.length() < maxLengthSingleLine) {
                Log.w(SUB_TAG, msg);
            } else {
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                    }
                    Log.w(SUB_TAG, substring);
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            }
        }
    }

    public static void w(String msg) {
        w("", msg);
    }


    public static void e(String tag, final String msg) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            if (msg.length() < maxLengthSingleLine) {
                Log.e(SUB_TAG, msg);
            } else {
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                    }
                    Log.e(SUB_TAG, substring);
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            }
        }
    }

    /**
     * Logs the throwable with an empty message and no emptiness check, so the stack trace is
     * printed even though the msg-based overloads skip empty text.
     */
    public static void e(String tag, Throwable tr) {
        if (isDebug) {
            final String SUB_TAG = "L_" + tag;
            Log.e(SUB_TAG, "", tr);
        }
    }

    public static void e(Throwable tr) {
        if (isDebug) {
            // Uses the bare prefix as the tag, the same tag the one-argument overloads produce.
            Log.e("L_", "", tr);
        }
    }

    public static void e(String tag, final String msg, Throwable tr) {
        if (isDebug) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            final String SUB_TAG = "L_" + tag;
            // A short message is logged together with tr in a single entry.
            if (msg.length() < maxLengthSingleLine) {
                Log.e(SUB_TAG, msg, tr);
            } else {
                int endIndex = maxLengthSingleLine;
                int beginIndex = 0;
                while (msg.length() > beginIndex) {
                    String substring;
                    // Only the final chunk carries tr, so the stack trace is printed once, after
                    // the whole message.
                    if (endIndex >= msg.length()) {
                        substring = msg.substring(beginIndex);
                        Log.e(SUB_TAG, substring, tr);
                    } else {
                        substring = msg.substring(beginIndex, endIndex);
                        Log.e(SUB_TAG, substring);
                    }
                    beginIndex = endIndex;
                    endIndex += maxLengthSingleLine;
                }
            }
        }
    }

    public static void e(String msg) {
        e("", msg);
    }
}
