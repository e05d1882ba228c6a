/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity whose result (a user id,
 * name and email, or a cancel) the caller delivers as the user would; the Graph calls answer
 * from the signed-in token.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;
    private final Date expires;

    /**
     * Unlike the SDK's, this token carries the user's name and email.
     */
    public AccessToken(String token, String userId, String name, String email, Date expires) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
