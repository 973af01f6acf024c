// Stand-in for the Facebook SDK's AccessToken (com.facebook.android:facebook-core).
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;
    private final long expires;

    public AccessToken(String token, String userId, long expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Kept only in memory here, while the SDK also saves the current token for later launches.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
