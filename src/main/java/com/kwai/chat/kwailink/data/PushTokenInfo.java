/*
 * Parcelable pair of an int type and a token string, written and rebuilt field by field so it can
 * be passed between processes.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push channel's token handed to the link.
 */
public class PushTokenInfo implements Parcelable {
    public final int type;
    public final String token;

    public PushTokenInfo(int type, String token) {
        this.type = type;
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(token);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushTokenInfo> CREATOR = new Creator<PushTokenInfo>() {
        @Override
        public PushTokenInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readInt runs before readString, matching
            // the write order of type then token.
            return new PushTokenInfo(in.readInt(), in.readString());
        }

        @Override
        public PushTokenInfo[] newArray(int size) {
            return new PushTokenInfo[size];
        }
    };
}
