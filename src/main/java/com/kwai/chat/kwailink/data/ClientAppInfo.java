/*
 * Abstract Parcelable description of the client app and device. Only the app id is stored here;
 * subclasses keep the other fields behind the abstract getters and setters. This class writes
 * nothing to a parcel itself, so subclasses decide what gets written, and their readFromParcel
 * must read fields in the order their writeToParcel wrote them.
 */
package com.kwai.chat.kwailink.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * What the link tells the server about the app: the app id, which the server may assign, and the
 * app and device facts the subclass keeps.
 */
public abstract class ClientAppInfo implements Parcelable {
    /**
     * Stays 0 until setAppId runs.
     */
    private int appId;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public abstract int getAppVersionCode();

    public abstract String getAppName();

    public abstract String getAppVersionName();

    public abstract String getAppReleaseChannel();

    public abstract String getAppPackageName();

    public abstract String getDeviceId();

    public abstract String getSoftDid();

    public abstract String getKwaiDid();

    public abstract String getLocale();

    public abstract Map<String, String> getExtensionInfoMap();

    public abstract String getDeviceName();

    public abstract void setAppVersionCode(int appVersionCode);

    public abstract void setAppName(String appName);

    public abstract void setAppVersionName(String appVersionName);

    public abstract void setAppReleaseChannel(String appReleaseChannel);

    public abstract void setAppPackageName(String appPackageName);

    public abstract void setDeviceId(String deviceId);

    public abstract void setSoftDid(String softDid);

    public abstract void setKwaiDid(String kwaiDid);

    public abstract void setLocale(String locale);

    public abstract void readFromParcel(Parcel parcel);
}
