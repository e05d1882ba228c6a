/*
 * Stand-in for Naver's login SDK (com.nhn.android.naverlogin), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity (action
 * com.nhn.android.naverlogin.LOGIN); the caller delivers that screen's result as the user would,
 * through onLoginScreenResult.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

/**
 * Keeps the tokens in SharedPreferences "NaverOAuthLoginPreferenceData". The login screen's result
 * carries "access_token" and "refresh_token" on RESULT_OK, or "error_desc" on a failure; a
 * canceled screen is the user's cancel.
 */
public class OAuthLogin {
    public static final String ACTION_LOGIN = "com.nhn.android.naverlogin.LOGIN";
    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String clientId;
    private OAuthLoginHandler pendingHandler;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public void setMarketLinkWorking(boolean working) {
    }

    /**
     * Only the client id is kept; the secret and name are ignored.
     */
    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("NaverOAuthLoginPreferenceData", Context.MODE_PRIVATE);
    }

    public String getAccessToken(Context context) {
        return prefs(context).getString("ACCESS_TOKEN", null);
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString("REFRESH_TOKEN", null);
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        pendingHandler = handler;
        activity.startActivity(new Intent(ACTION_LOGIN).putExtra("client_id", clientId));
    }

    /** What Naver's login screen hands back when it closes. */
    public void onLoginScreenResult(Context context, int resultCode, Intent data) {
        OAuthLoginHandler handler = pendingHandler;
        pendingHandler = null;
        String accessToken = data == null ? null : data.getStringExtra("access_token");
        boolean success = resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(accessToken);
        if (success) {
            prefs(context).edit().putString("ACCESS_TOKEN", accessToken)
                    .putString("REFRESH_TOKEN", data.getStringExtra("refresh_token")).apply();
            lastErrorCode = OAuthErrorCode.NONE;
            lastErrorDesc = "";
        } else if (resultCode == Activity.RESULT_CANCELED) {
            lastErrorCode = OAuthErrorCode.CLIENT_USER_CANCEL;
            lastErrorDesc = "user cancel";
        } else {
            lastErrorCode = OAuthErrorCode.ERROR_NO_CATAGORIZED;
            lastErrorDesc = data == null ? "" : "" + data.getStringExtra("error_desc");
        }
        if (handler != null) {
            handler.run(success);
        }
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public void logout(Context context) {
        prefs(context).edit().remove("ACCESS_TOKEN").remove("REFRESH_TOKEN").apply();
    }

    /**
     * Always true here; Naver's SDK revokes the token on its server and reports whether that
     * worked.
     */
    public boolean logoutAndDeleteToken(Context context) {
        logout(context);
        return true;
    }
}
