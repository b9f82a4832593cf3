/*
 * Holds the client user's session data: user id, service token, security string, session-key and
 * login flags, and an environment number. It is Parcelable, so it can be passed between processes
 * or components; CREATOR builds an empty instance and fills it through readFromParcel. The
 * environment number also selects a name prefix through getEnvPrefix.
 */
package com.kwai.chat.sdk.signal;

import android.os.Parcel;
import android.os.Parcelable;

public class ClientUserInfo implements Parcelable {
    public static final Creator<ClientUserInfo> CREATOR = new Creator<ClientUserInfo>() {
        @Override
        public ClientUserInfo createFromParcel(Parcel parcel) {
            // Uses the no-argument constructor followed by readFromParcel, so the parcel reading
            // logic lives in one place.
            ClientUserInfo userInfo = new ClientUserInfo();
            userInfo.readFromParcel(parcel);
            return userInfo;
        }

        @Override
        public ClientUserInfo[] newArray(int i) {
            return new ClientUserInfo[i];
        }
    };
    private String mUserId;
    private String mServiceToken;
    private String mSSecurity;
    private boolean mHasSessionKey;
    private boolean mLogined;
    private int mEnv;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setServiceToken(String serviceToken) {
        mServiceToken = serviceToken;
    }

    public void setSSecurity(String ssecurity) {
        mSSecurity = ssecurity;
    }

    public void setHasSessionKey(boolean hasSessionKey) {
        mHasSessionKey = hasSessionKey;
    }

    public void setLogined(boolean logined) {
        mLogined = logined;
    }

    public void setEnv(int env) {
        mEnv = env;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getSSecurity() {
        return mSSecurity;
    }

    public boolean getHasSessionKey() {
        return mHasSessionKey;
    }

    public boolean isLogin() {
        return mLogined;
    }

    public int getEnv() {
        return mEnv;
    }

    public String getEnvPrefix() {
        // Maps the environment to a prefix: 0 gives an empty prefix, 1 and 2 give numbered staging
        // prefixes, and any other value, negatives included, gives the generic "_staging_".
        switch (mEnv) {
            case 0:
                return "";
            case 1:
                return "_staging_1_";
            case 2:
                return "_staging_2_";
            default:
                return "_staging_";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match readFromParcel exactly; booleans are written as the ints
        // 1 or 0 because they are read back with readInt() != 0.
        parcel.writeString(mUserId);
        parcel.writeString(mServiceToken);
        parcel.writeString(mSSecurity);
        parcel.writeInt(mHasSessionKey ? 1 : 0);
        parcel.writeInt(mLogined ? 1 : 0);
        parcel.writeInt(mEnv);
    }

    public void readFromParcel(Parcel parcel) {
        mUserId = parcel.readString();
        mServiceToken = parcel.readString();
        mSSecurity = parcel.readString();
        mHasSessionKey = (parcel.readInt() != 0);
        mLogined = (parcel.readInt() != 0);
        mEnv = parcel.readInt();
    }

    /**
     * Resets only the login flag and the user id, setting the id to an empty string rather than
     * null; the token, security string, session-key flag and environment keep their values.
     */
    public synchronized void logoff() {
        setLogined(false);
        setUserId("");
    }
}
