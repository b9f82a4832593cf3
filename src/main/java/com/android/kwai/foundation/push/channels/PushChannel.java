/*
 * Enumerates push delivery channels, each carrying the string name used in broadcasts.
 */
package com.android.kwai.foundation.push.channels;

public enum PushChannel {

    API("api"),

    FIREBASE("firebase");

    public final String name;

    PushChannel(String name) {
        this.name = name;
    }

}
