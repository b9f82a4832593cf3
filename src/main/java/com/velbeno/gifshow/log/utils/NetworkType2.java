/*
 * Maps the active connection to one small int by checking in order whether connectivity can be
 * read, whether a network is connected, whether it is wifi, and then which mobile radio it uses.
 */
package com.velbeno.gifshow.log.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network class codes as sent in NetworkInfo.type: 1 not connected, 2 wifi, 3 4g, 4 3g, 5 2g,
 * 6 other mobile, 0 unknown (the same codes Kanas sends).
 */
public final class NetworkType2 {

    private NetworkType2() {
    }

    public static int getNetworkClass(Context context) {
        NetworkInfo info;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            // Any failure while reading connectivity, such as a SecurityException without the
            // network-state permission, gives 0 rather than 1.
            return 0;
        }
        if (info == null || !info.isConnected()) {
            // No active network and a network that is not yet connected are treated alike.
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 2;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Connected but neither wifi nor mobile, for example ethernet, gives 0.
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 5;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 3;
            default:
                // Subtypes not listed above, including NETWORK_TYPE_UNKNOWN and newer radios, all
                // fall to 6.
                return 6;
        }
    }
}
