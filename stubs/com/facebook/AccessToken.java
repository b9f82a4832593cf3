/* Stand-in for the Facebook SDK's access token (sign-in service, not rebuilt): plain, called members only. */
package com.facebook;

import java.util.Date;

/**
 * A sign-in token. The stand-in signs no one in: the current token is null until a test (or a
 * caller) sets one with setCurrentAccessToken.
 */
public final class AccessToken {
    /**
     * Held only in memory, whereas the SDK also caches the current token on the device.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return expires != null && new Date().after(expires);
    }
}
