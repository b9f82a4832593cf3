/*
 * Describes the access point the device is currently connected to. getCurrentWifiInfo first
 * requires a completed supplicant association. It then searches the latest scan results for the
 * entry with the same BSSID and SSID, because only a scan result carries capabilities, signal
 * level and timestamp. When no scan entry matches, it falls back to the sparser connection info.
 * Results come back as WifiApInfo, a serializable holder whose JSON names mirror its fields.
 */
package com.kwai.kanas.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

public final class WifiUtils {

  /**
   * 获取当前WiFi信息
   *
   * @param context Context
   * @return WifiApInfo
   */
  public static WifiApInfo getCurrentWifiInfo(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null) {
      return null;
    }
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    if (connectionInfo == null) {
      return null;
    }
    // Any state other than COMPLETED returns null, so callers get null whenever there is no
    // finished association.
    if (connectionInfo.getSupplicantState() != SupplicantState.COMPLETED) {
      return null;
    }
    List<ScanResult> scanResults = getScanResults(context);
    if (scanResults != null) {
      for (ScanResult scanResult : scanResults) {
        // Entries with a null on either side are skipped. Double quotes are stripped before
        // comparing, so a quoted SSID from the connection and the unquoted one from a scan both
        // reduce to the same text.
        if (connectionInfo.getBSSID() == null || scanResult.BSSID == null) {
          continue;
        }
        if (!TextUtils.equals(
            connectionInfo.getBSSID().replace("\"", ""),
            scanResult.BSSID.replace("\"", ""))) {
          continue;
        }
        if (connectionInfo.getSSID() == null || scanResult.SSID == null) {
          continue;
        }
        if (!TextUtils.equals(
            connectionInfo.getSSID().replace("\"", ""),
            scanResult.SSID.replace("\"", ""))) {
          continue;
        }

        WifiApInfo wifiApInfo = new WifiApInfo();
        wifiApInfo.ssid = scanResult.SSID;
        wifiApInfo.bssid = scanResult.BSSID;
        wifiApInfo.capabilities = scanResult.capabilities;
        wifiApInfo.level = scanResult.level;
        wifiApInfo.frequency = scanResult.frequency;
        // ScanResult.timestamp is read only from API 17; earlier it stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          wifiApInfo.timestamp = scanResult.timestamp;
        }

        return wifiApInfo;
      }
    }

    // Reached when the scan list is null or has no match. It keeps the connection's SSID and BSSID
    // as reported, leaves capabilities null and level 0, and sets frequency only from API 21.
    WifiApInfo wifiApInfo = new WifiApInfo();
    wifiApInfo.ssid = connectionInfo.getSSID();
    wifiApInfo.bssid = connectionInfo.getBSSID();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      wifiApInfo.frequency = connectionInfo.getFrequency();
    }
    return wifiApInfo;
  }

  /**
   * 获取扫描到的WiFi列表，用于获取scanResult
   *
   * @param context Context
   * @return 扫描到的wifi列表
   */
  public static List<ScanResult> getScanResults(Context context) {
    // Returns null if there is no WifiManager or the call throws; the error is logged rather than
    // propagated.
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null) {
      return null;
    }
    List<ScanResult> scanResults = null;
    try {
      scanResults = wifiManager.getScanResults();
    } catch (Exception ex) {
      Log.e("kanas", "wifiManager.getScanResults() invoke failed", ex);
    }
    return scanResults;
  }

  /**
   * Plain data holder. Frequency and timestamp stay 0 when the source API level does not provide
   * them.
   */
  public static final class WifiApInfo implements Serializable {
    @com.google.gson.annotations.SerializedName("ssid")
    public String ssid;

    @com.google.gson.annotations.SerializedName("bssid")
    public String bssid;

    @com.google.gson.annotations.SerializedName("capabilities")
    public String capabilities;

    @com.google.gson.annotations.SerializedName("level")
    public int level;

    @com.google.gson.annotations.SerializedName("frequency")
    public int frequency;

    @com.google.gson.annotations.SerializedName("timestamp")
    public long timestamp;
  }
}
