/*
 * Declares how a share kind becomes a builder, with each kind carrying the MIME type its intent
 * uses.
 */
package com.android.kwai.foundation.share;

public interface ISystemType {

    ShareBuilder createBuilder(Type type);

    enum Type {

        TEXT("text/plain"), IMG("image/*"), AUDIO("audio/*"), VIDEO("video/*"),
        FILE("*/*");

        public String value;

        Type(String value) {
            this.value = value;
        }
    }
}
