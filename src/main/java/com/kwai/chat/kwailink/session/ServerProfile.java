/*
 * Immutable server endpoint usable as a map key or set member: equals compares all four fields,
 * and toString prints only the address and port.
 */
package com.kwai.chat.kwailink.session;

/**
 * One link server address: IP or host, port, protocol and server type.
 */
public class ServerProfile {
    private final String serverIP;
    private final int serverPort;
    private final int protocol;
    private final int serverType;

    public ServerProfile(String serverIP, int serverPort, int protocol, int serverType) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.protocol = protocol;
        this.serverType = serverType;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getServerType() {
        return serverType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerProfile)) {
            return false;
        }
        ServerProfile other = (ServerProfile) o;
        // serverIP is compared null-safely, so two profiles with null addresses can be equal; a
        // null argument fails the instanceof test and gives false.
        return serverPort == other.serverPort && protocol == other.protocol && serverType == other.serverType
                && (serverIP == null ? other.serverIP == null : serverIP.equals(other.serverIP));
    }

    @Override
    public int hashCode() {
        // Only address and port are hashed, which stays consistent with equals; profiles that
        // differ only in protocol or type share a hash but are not equal.
        return (serverIP == null ? 0 : serverIP.hashCode()) * 31 + serverPort;
    }

    @Override
    public String toString() {
        return serverIP + ":" + serverPort;
    }
}
