// Stand-in for Facebook Login (com.facebook). The served facebook-login is not whole here (its POM
// names jars the registry does not have), and there is no Facebook app or
// server to sign in with.
// The current token is set by a successful sign-in and cleared by LoginManager.logOut.
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent;

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    /** expiresAtMillis is a System.currentTimeMillis() time; Long.MAX_VALUE for no expiry. */
    public AccessToken(String token, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Holds the token only in memory; the Facebook SDK also caches it on disk and broadcasts the
     * change.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " token:" + token + "}";
    }
}
