/*
 * Copies a WifiApInfo into a WiFiPackage protobuf, replacing null strings with empty ones and
 * passing numeric fields and the connected flag through. wifiApInfo must be non-null, since it is
 * dereferenced directly.
 */
package com.kwai.kanas.device;

import com.kuaishou.protobuf.log.stat.nano.ClientStat;

public final class WifiStatBuilder {
  public static ClientStat.WiFiPackage buildWifiPackage(
      WifiUtils.WifiApInfo wifiApInfo, boolean isWifiConnected) {
    ClientStat.WiFiPackage wifiPackage = new ClientStat.WiFiPackage();
    wifiPackage.bssid = wifiApInfo.bssid == null ? "" : wifiApInfo.bssid;
    wifiPackage.ssid = wifiApInfo.ssid == null ? "" : wifiApInfo.ssid;
    wifiPackage.capabilities = wifiApInfo.capabilities == null ? "" : wifiApInfo.capabilities;
    wifiPackage.frequency = wifiApInfo.frequency;
    wifiPackage.level = wifiApInfo.level;
    wifiPackage.connected = isWifiConnected;
    wifiPackage.timestamp = wifiApInfo.timestamp;
    return wifiPackage;
  }

  /**
   * Holds one eagerly created instance, built when InstanceHolder is first loaded.
   */
  public static final class InstanceHolder {
    private static final WifiStatBuilder instance = new WifiStatBuilder();

    public static WifiStatBuilder getInstance() {
      return instance;
    }
  }
}
