/*
 * Classifies the current connection as a label string and checks Wi-Fi connectivity, reading
 * system services through the context from ContextProvider. getNetworkType2 first checks whether
 * any network is connected, then reads the active network's type. For mobile networks it maps the
 * telephony radio type to a generation label. Exceptions while reading connectivity state are
 * swallowed and reported as unknown or false.
 */
package xyz.fenverio.lolita.framework.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.elnenia.android.lib.ContextProvider;
import cn.elnenia.android.lib.utils.NetworkUtil;

public final class NetworkTypeHelper {

    /**
     * Returns one of no_net_connected, unknown, WIFI, MOBILE, MOBILE_2G, MOBILE_3G or MOBILE_4G.
     */
    public static String getNetworkType2() {
        Context context = ContextProvider.getContext();
        if (!NetworkUtil.isNetworkConnected(context)) {
            return "no_net_connected";
        }

        // A connected state with no active NetworkInfo, including a failed lookup, yields unknown.
        NetworkInfo networkInfo = getActiveNetworkInfo();
        if (networkInfo == null) {
            return "unknown";
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE: {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String subType = null;
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    case 19:
                        subType = "4g";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        subType = "3g";
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        subType = "2g";
                        break;

                    // Unknown and unlisted radio types leave subType empty, so the label is plain
                    // MOBILE.
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        subType = "";
                        break;
                }
                // Example: HSPA gives 3g, which becomes MOBILE_3g and is uppercased to MOBILE_3G.
                subType = TextUtils.isEmpty(subType) ? "MOBILE" : ("MOBILE_" + subType);
                return subType.toUpperCase();
            }

            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";

            // Connection types other than mobile and Wi-Fi, such as Ethernet, fall through to
            // unknown.
            default:
                break;
        }

        return "unknown";
    }

    /**
     * Returns null when the connectivity service is missing or the lookup throws; the caller
     * treats null as unknown.
     */
    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) ContextProvider.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        try {
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Queries the Wi-Fi network by type rather than the active network; a missing service, null
     * info or a thrown exception all give false.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo wifiNetworkInfo = cm
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return wifiNetworkInfo != null && wifiNetworkInfo
                        .isConnected();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
