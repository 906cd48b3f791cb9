// Stand-in for the Facebook SDK's AccessToken (com.facebook). Besides the token and user id it keeps
// the profile fields the sign-in result gave, which the "me" graph request answers from.
package com.facebook;

/**
 * A token from the sign-in result (see LoginManager); the one of the last successful login is the
 * current token until logOut.
 */
public final class AccessToken {
    /**
     * Any non-null token counts as active here, because this stub has no expiry; the SDK also
     * requires the current token to be unexpired.
     */
    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    final String name;
    final String email;
    final String pictureUrl;

    public AccessToken(String token, String userId, String name, String email, String pictureUrl) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.pictureUrl = pictureUrl;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
