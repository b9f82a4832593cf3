package com.kwai.chat.kwailink.monitor;

import com.kwai.chat.kwailink.data.PacketData;
import com.kwai.chat.kwailink.session.Request;

import java.util.HashSet;

/**
 * 质量监测系统
 */

public final class MonitorAgent {

    /**
     * Filled only in the static initializer, so later calls just iterate, in HashSet order.
     */
    private static final HashSet<IMonitor> MONITORS = new HashSet<>();
    static {
        MONITORS.add(new KanasMonitor());
    }

    /**
     * Each method below forwards its arguments unchanged to every monitor. An exception from one
     * monitor ends the loop, so monitors after it miss that call.
     */
    public static void init(int ukId, String appVersion, String sysVersion, long uid, String ip, String deviceId) {
        for (IMonitor monitor : MONITORS) {
            monitor.init(ukId, appVersion, sysVersion, uid, ip, deviceId);
        }
    }

    public static void logoff() {
        for (IMonitor monitor : MONITORS) {
            monitor.logoff();
        }
    }

    public static void onMonitor(final String command, final String ip, final int port, final String deviceId,
                                 final int errorCode, final int cost, final long seqId, final int type, final String message) {
        for (IMonitor monitor : MONITORS) {
            monitor.onMonitor(command, ip, port, deviceId, errorCode, cost, seqId, type, message);
        }
    }

    public static void onMonitorImmediately(final String command, final String ip, final int port, final String deviceId,
                                 final int errorCode, final int cost, final long seqId, final int type, final String message) {
        for (IMonitor monitor : MONITORS) {
            monitor.onMonitorImmediately(command, ip, port, deviceId, errorCode, cost, seqId, type, message);
        }
    }

    public static void deleteAllData() {
        for (IMonitor monitor : MONITORS) {
            monitor.deleteAllData();
        }
    }

    public static void onPacketData(PacketData packet, Request request, int errorCode, boolean login) {
        for (IMonitor monitor : MONITORS) {
            monitor.onPacketData(packet, request, errorCode, login);
        }
    }

    public static void onSendFailed(Request packet, int errorCode) {
        for (IMonitor monitor : MONITORS) {
            monitor.onSendFailed(packet, errorCode);
        }
    }
}
