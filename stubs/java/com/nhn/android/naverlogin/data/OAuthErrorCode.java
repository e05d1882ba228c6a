/*
 * Stand-in for Naver's login SDK (com.nhn.android.naverlogin), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity (action
 * com.nhn.android.naverlogin.LOGIN); the caller delivers that screen's result as the user would,
 * through onLoginScreenResult.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE, CLIENT_USER_CANCEL, ERROR_NO_CATAGORIZED
}
