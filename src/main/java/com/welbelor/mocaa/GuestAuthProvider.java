/*
 * Provides a guest login that uses a device ID supplied at construction and makes no external
 * authentication call. Login succeeds only when the device ID is non-empty, storing it as the user
 * ID with empty email and display name. Logout and disconnect clear the user info, set Expired and
 * report success synchronously. Because updateStatus does nothing, status changes only inside
 * login, logout and disconnect.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public class GuestAuthProvider extends AuthBase {

    private String deviceId;

    GuestAuthProvider(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public boolean canDisconnect() {
        return true;
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener) {
        clearUserInfo();
        setStatus(AuthStatus.Expired);

        // The listener is called without a null check, so callers must pass one; the same holds
        // for login and logout.
        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public String getPartnerCode() {
        return "PTN007";
    }

    @Override
    public String getToken(Context context) {
        return deviceId;
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);

        // The auth type is set here rather than in the constructor, so it is unset until
        // initialize runs.
        setAuthType(LoginProviderType.GUEST);
        updateStatus(activity);
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener) {
        // GuestProvider는 인증단계 없이 사용하는 타입
        if(TextUtils.isEmpty(deviceId)) {
            Logger.logError(TAG, "DeviceID is NULL");
            // An empty or null device ID fails with null user fields and leaves the status
            // unchanged.
            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), null, null, null);
        } else {
            // Guest 계정은 DeviceID로만 이루어 지므로, 그외 정보는 빈 값으로 채워준다.
            setUserId(deviceId);
            setEmail("");
            setDisplayName("");

            // Set directly because updateStatus does nothing for this provider.
            setStatus(AuthStatus.Authenticated);

            listener.onResult(MocaaAuthResult.resultFromSuccess(),
                    getUserId(),
                    getEmail(),
                    getDisplayName());
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        clearUserInfo();
        setStatus(AuthStatus.Expired);

        listener.onResult(MocaaAuthResult.resultFromSuccess());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // NO Impl
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void setupParams(JSONObject config) {
    }

    @Override
    public void updateStatus(Activity activity) {
        // NOT Impl
    }
}
