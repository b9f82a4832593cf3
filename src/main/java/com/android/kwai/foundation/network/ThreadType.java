package com.android.kwai.foundation.network;

/**
 * The thread a callback or progress listener is called on.
 */
public enum ThreadType {
    /** The main (UI) thread. */
    Main,
    /** The OkHttp thread that ran the request. */
    WorkThread
}
