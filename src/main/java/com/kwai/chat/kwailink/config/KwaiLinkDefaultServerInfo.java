/*
 * Parcelable set of fallback endpoints. Callers chain addDefaultBackupIp, setDefaultBackupHost and
 * setPortArray, and the getters expand these into ServerProfile entries. The parcel methods write
 * and read the three fields in the same order, so the object keeps its contents when passed
 * through a Parcel.
 */
package com.kwai.chat.kwailink.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.kwai.chat.kwailink.session.ServerProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The link's fallback servers for when no address can be resolved: backup IPs, one backup host
 * and the ports to try. Built with the chained setters.
 */
public class KwaiLinkDefaultServerInfo implements Parcelable {
    private final List<String> defaultBackupIps = new ArrayList<>();
    private String defaultBackupHost;
    /**
     * The array starts empty rather than null, so the profile builders can loop over it without a
     * check.
     */
    private int[] portArray = new int[0];

    public KwaiLinkDefaultServerInfo() {
    }

    public KwaiLinkDefaultServerInfo addDefaultBackupIp(String ip) {
        if (!TextUtils.isEmpty(ip)) {
            // Null or empty IPs are skipped, but duplicates are kept.
            defaultBackupIps.add(ip);
        }
        return this;
    }

    public KwaiLinkDefaultServerInfo setDefaultBackupHost(String host) {
        defaultBackupHost = host;
        return this;
    }

    public KwaiLinkDefaultServerInfo setPortArray(int[] ports) {
        // The array is cloned so later changes to the caller's array do not reach this object;
        // null becomes an empty array.
        portArray = ports == null ? new int[0] : ports.clone();
        return this;
    }

    public List<String> getDefaultBackupIps() {
        // Returns the live list, not a copy, so adding to it changes this object.
        return defaultBackupIps;
    }

    public String getDefaultBackupHost() {
        return defaultBackupHost;
    }

    public int[] getPortArray() {
        return portArray;
    }

    public boolean isDefaultBackupHost(String host) {
        // A null host never matches, even when no backup host is set.
        return host != null && host.equals(defaultBackupHost);
    }

    /**
     * The backup host on the first port, or null without a host or ports.
     */
    public ServerProfile getDefaultBackupHostServerProfile() {
        if (TextUtils.isEmpty(defaultBackupHost) || portArray.length == 0) {
            return null;
        }
        // Only the first port is used for the host.
        return new ServerProfile(defaultBackupHost, portArray[0], 1, 2);
    }

    /**
     * Every backup IP on every port.
     */
    public List<ServerProfile> getDefaultBackupIpServerProfileList() {
        List<ServerProfile> list = new ArrayList<>();
        for (String ip : defaultBackupIps) {
            for (int port : portArray) {
                // The order is by IP first: IPs a and b with ports 80 and 443 give a:80, a:443,
                // b:80, b:443. No IPs or no ports give an empty list.
                list.add(new ServerProfile(ip, port, 1, 1));
            }
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(defaultBackupIps);
        dest.writeString(defaultBackupHost);
        dest.writeIntArray(portArray);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<KwaiLinkDefaultServerInfo> CREATOR = new Creator<KwaiLinkDefaultServerInfo>() {
        @Override
        public KwaiLinkDefaultServerInfo createFromParcel(Parcel in) {
            KwaiLinkDefaultServerInfo info = new KwaiLinkDefaultServerInfo();
            // Reads into the existing final list, following the field order writeToParcel used.
            in.readStringList(info.defaultBackupIps);
            info.defaultBackupHost = in.readString();
            // portArray is never null when written, because the initializer and setPortArray both
            // prevent it, so this reads back an array.
            info.portArray = in.createIntArray();
            return info;
        }

        @Override
        public KwaiLinkDefaultServerInfo[] newArray(int size) {
            return new KwaiLinkDefaultServerInfo[size];
        }
    };
}
