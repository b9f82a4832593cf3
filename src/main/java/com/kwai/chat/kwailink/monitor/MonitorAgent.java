/*
 * Forwards link-quality monitoring calls: every static method passes its arguments unchanged to
 * the same method on each IMonitor in MONITORS, one after another. The set is filled once, in a
 * static initializer, with a single KanasMonitor, so each call reaches that one monitor. This
 * class keeps no state of its own beyond that set and does no filtering, so what is recorded, sent
 * or deleted is decided by the monitors.
 */
package com.kwai.chat.kwailink.monitor;

import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.session.Request;

import java.util.HashSet;

/**
 * 质量监测系统
 */

public final class MonitorAgent {

    /**
     * Filled only by the static block below and not modified anywhere else in this class.
     */
    private static final HashSet<IMonitor> MONITORS = new HashSet<>();
    static {
        MONITORS.add(new KanasMonitor());
    }

    public static void init(int appId, String channel, String deviceId, long userId, String appVersion, String monitorUrl) {
        for (IMonitor monitor : MONITORS) {
            monitor.init(appId, channel, deviceId, userId, appVersion, monitorUrl);
        }
    }

    public static void logoff() {
        for (IMonitor monitor : MONITORS) {
            monitor.logoff();
        }
    }

    public static void onMonitor(final String clientIp, final String serverIp, final int serverPort, final String command,
                                 final int errorCode, final int cost, final long seqId, final int apnType, final String apnName) {
        for (IMonitor monitor : MONITORS) {
            // The nine values pass through as received; whether they are stored or reported is up
            // to each monitor.
            monitor.onMonitor(clientIp, serverIp, serverPort, command, errorCode, cost, seqId, apnType, apnName);
        }
    }

    public static void onMonitorImmediately(final String clientIp, final String serverIp, final int serverPort, final String command,
                                 final int errorCode, final int cost, final long seqId, final int apnType, final String apnName) {
        for (IMonitor monitor : MONITORS) {
            // Takes the same arguments as onMonitor but calls each monitor's onMonitorImmediately
            // instead.
            monitor.onMonitorImmediately(clientIp, serverIp, serverPort, command, errorCode, cost, seqId, apnType, apnName);
        }
    }

    public static void deleteAllData() {
        for (IMonitor monitor : MONITORS) {
            monitor.deleteAllData();
        }
    }

    public static void onPacketData(PacketData packetData, Request request, int byteSize, boolean from) {
        for (IMonitor monitor : MONITORS) {
            // byteSize and the from flag are handed on exactly as received.
            monitor.onPacketData(packetData, request, byteSize, from);
        }
    }

    public static void onSendFailed(Request request, int errorCode) {
        for (IMonitor monitor : MONITORS) {
            monitor.onSendFailed(request, errorCode);
        }
    }
}
