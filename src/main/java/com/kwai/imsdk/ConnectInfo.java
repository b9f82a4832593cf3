/*
 * Plain mutable holder with public fields set by the constructor; no values are checked.
 */
package com.kwai.imsdk;

/**
 * Credentials the app hands back for a reconnect: the user id, the token and the server host.
 */
public class ConnectInfo {
    public String userId;
    public String token;
    public String serverHost;

    public ConnectInfo(String userId, String token, String serverHost) {
        this.userId = userId;
        this.token = token;
        this.serverHost = serverHost;
    }
}
