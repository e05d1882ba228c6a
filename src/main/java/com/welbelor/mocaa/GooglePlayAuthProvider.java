/*
 * Signs in to Google Play Games through a shared connection instance and maps its results to auth
 * results. Login copies partner_user_id, email and display_name from the response on success, and
 * empty strings otherwise. Logout and disconnect clear the user info and refresh the status
 * whatever the connection reports, then pass on the mapped result. Status is derived only from
 * whether the connection is connected.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

public class GooglePlayAuthProvider extends AuthBase {
    private MocaaGooglePlayGameConnection connection;

    public GooglePlayAuthProvider () {
        connection = MocaaGooglePlayGameConnection.getInstance();
        setAuthType(LoginProviderType.GOOGLE_PLAY_GAME_SERVICES);
    }

    /**
     * Maps a connection result to an auth code: success with NO_ERROR gives 1, which login treats
     * as success; SDK_GOOGLE_PGS_CONNECTION_CANCEL gives SDK_3RDPARTY_AUTH_CANCEL; anything else
     * gives SDK_3RDPARTY_AUTH_FAILED. For example, a failed result carrying the cancel code
     * becomes an auth cancel, not a failure.
     */
    private int toAuthErrorCode(MocaaApiResult result) {
        int code = MocaaError.SDK_3RDPARTY_AUTH_FAILED;
        if(result.isSuccess() && result.getResultCode() == MocaaError.NO_ERROR) {
            code = 1;
        } else if(result.getResultCode() == MocaaError.SDK_GOOGLE_PGS_CONNECTION_CANCEL) {
            code = MocaaError.SDK_3RDPARTY_AUTH_CANCEL;
        }
        return code;
    }

    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        // 비 동기 호출. 결과에 관계없이 토큰 및 사용자 정보 지움.
        connection.disconnect(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult mocaaApiResult) {
                clearUserInfo();
                updateStatus(activity);
                if(listener != null) {
                    // The listener still receives the mapped code, which may be a failure, even
                    // though the local user info is already cleared.
                    listener.onResult(MocaaAuthResult.resultFromErrorCode(toAuthErrorCode(mocaaApiResult)));
                }
            }
        });
    }

    @Override
    public String getPartnerCode() {
        return "PTN010";
    }

    @Override
    public String getToken(Context activity) {
        // Reads the token from the connection; the Context argument is not used.
        return connection.getAccessToken();
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        updateStatus(activity);
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener resultListener) {
        connection.signIn(true, activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult mocaaApiResult) {
                int result = toAuthErrorCode(mocaaApiResult);
                boolean isSuccess = (result == 1);
                // optString yields "" when a key is absent, so a successful sign-in without an
                // email still stores "" rather than null.
                setUserId(isSuccess ? mocaaApiResult.getResponse().optString("partner_user_id") : "");
                setEmail(isSuccess ? mocaaApiResult.getResponse().optString("email") : "");
                setDisplayName(isSuccess ? mocaaApiResult.getResponse().optString("display_name") : "");
                // Runs after the user fields are set, so the status and the reported user info
                // agree by the time the listener is called.
                updateStatus(activity);

                if (null != resultListener) {
                    resultListener.onResult(MocaaAuthResult.resultFromErrorCode(result),
                            getUserId(),
                            getEmail(),
                            getDisplayName());
                }
            }
        });
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        // 비 동기 호출. 결과에 관계없이 토큰 및 사용자 정보 지움.
        connection.signOut(activity, new MocaaListener.ApiListener() {
            @Override
            public void onResult(MocaaApiResult mocaaApiResult) {
                clearUserInfo();
                updateStatus(activity);

                if(listener != null) {
                    listener.onResult(MocaaAuthResult.resultFromErrorCode(toAuthErrorCode(mocaaApiResult)));
                }
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
        connection.onActivityResult(activity, requestCode, responseCode, intent);
    }

    @Override
    public void updateStatus(Activity activity) {
        // Gives only Authenticated or Initialized; this provider never derives Expired.
        setStatus(connection.isConnected() ? AuthStatus.Authenticated : AuthStatus.Initialized);
    }
}
