/*
 * Contract for a link monitoring sink. It is set up with app, device and user details, receives
 * one record per command or connection step, and receives packet and send-failure callbacks. On
 * logoff it stops attributing records to the user.
 */
package com.kwai.chat.kwailink.monitor;

import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.session.Request;

public interface IMonitor {

    void init(int appId, String channel, String deviceId, long userId, String appVersion,
            String monitorUrl);

    void logoff();

    void onMonitor(String clientIp, String serverIp, int serverPort, String command, int errorCode,
            int cost, long seqId, int apnType, String apnName);

    void onMonitorImmediately(String clientIp, String serverIp, int serverPort, String command,
            int errorCode, int cost, long seqId, int apnType, String apnName);

    void deleteAllData();

    void onPacketData(PacketData packetData, Request request, int byteSize, boolean from);

    void onSendFailed(Request request, int errorCode);
}
