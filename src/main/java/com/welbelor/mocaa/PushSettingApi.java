/*
 * Saves the user's push preferences on the server: four allow flags plus a device and push
 * profile. prepare first registers the device for push. A non-empty token is kept in a field and
 * advances the state to STATUS_NEED_ACCESSTOKEN; any other outcome reports
 * SDK_PUSH_REGISTRATION_FAILED. callApi sends a body built from that token, the flags, SDK config
 * and device lookups, using the current access token. A 401 expires the token; any other response
 * is stored for onCallback to hand to the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PushSettingApi extends ApiStateMachine {

    /**
     * The four flags are fixed at construction and sent as JSON booleans, for example push_allow
     * true and night_push_allow false.
     */
    private final boolean pushAllow;
    private final boolean gamePushAllow;
    private final boolean nightPushAllow;
    private final boolean customPushAllow;

    private Activity activity;
    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception error;
    /**
     * Written by the registration callback in prepare; it stays null until registration succeeds
     * with a non-empty token.
     */
    private String deviceToken;

    public PushSettingApi(Activity activity, boolean allowForeverPush, boolean allowGamePush, boolean allowNightPush, boolean allowCustomPush, MocaaListener.ApiListener listener) {
        this.pushAllow = allowForeverPush;
        this.gamePushAllow = allowGamePush;
        this.nightPushAllow = allowNightPush;
        this.customPushAllow = allowCustomPush;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void prepare() {
        LocalPushManager pushManager = MocaaSDK.getSdk().getPushManager();
        pushManager.registDevice(activity, new MocaaListener.PushRegistListener() {
            @Override
            public void onResult(MocaaResult result, String deviceToken) {
                if (result.isSuccess() && !TextUtils.isEmpty(deviceToken)) {
                    // The outer class is named explicitly because the callback parameter has the
                    // same name as the field.
                    PushSettingApi.this.deviceToken = deviceToken;
                    setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                } else if (listener != null) {
                    // Success with an empty or null token also lands here, because both conditions
                    // must hold to proceed.
                    listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_PUSH_REGISTRATION_FAILED));
                }
            }
        });
    }

    @Override
    protected void onHttpResult(int httpResultCode, String httpResult, Exception httpError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpResultCode, httpResult, httpError));
        }
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore mocaa = MocaaSDK.getSdk();
        ClientConfig config = mocaa.getConfig();

        String storeType = config.getStoreTypeName();
        String serviceCode = config.getServiceCode();
        String uuid = MocaaDevice.getUUID(activity);
        String timeZone = MocaaDevice.getTimezone();
        String language = MocaaDevice.getLanguageCode();
        String country = MocaaDevice.getCountryCode();
        String deviceModel = MocaaDevice.getModelName();
        String osVersion = MocaaDevice.getOSVersion();
        String sdkVersion = MocaaSDK.SDK_VERSION;
        String appVersion = config.getAppVersion();
        // The flags are copied into locals and then put as booleans, so they appear in the JSON as
        // true or false, not as strings.
        boolean allowForeverPush = this.pushAllow;
        boolean allowGamePush = this.gamePushAllow;
        boolean allowNightPush = this.nightPushAllow;
        boolean allowCustomPush = this.customPushAllow;

        JSONObject params = new JSONObject();

        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("store_type", RequestUtils.nullToEmpty(storeType));
        params.put("uuid", RequestUtils.nullToEmpty(uuid));
        params.put("pns_type", "gcm");
        // Uses the token captured in prepare, not a fresh read from the push manager as the
        // sibling APIs do.
        params.put("device_token", RequestUtils.nullToEmpty(deviceToken));
        params.put("time_zone", RequestUtils.nullToEmpty(timeZone));
        params.put("language", RequestUtils.nullToEmpty(language));
        params.put("country", RequestUtils.nullToEmpty(country));
        params.put("device_model", RequestUtils.nullToEmpty(deviceModel));
        params.put("os_version", RequestUtils.nullToEmpty(osVersion));
        params.put("sdk_version", RequestUtils.nullToEmpty(sdkVersion));
        params.put("app_version", RequestUtils.nullToEmpty(appVersion));
        params.put("push_allow", allowForeverPush);
        params.put("game_push_allow", allowGamePush);
        params.put("night_push_allow", allowNightPush);
        params.put("custom_push_allow", allowCustomPush);

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.SET_PUSH_NOTIFICATION);
            String params = buildBody();
            // The access token is fetched when the request is built, after prepare has moved the
            // state on.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // A 401 stores no response and calls no listener on this path.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Stored before setStatus so that onCallback reads this response's values.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Setup failures, such as JSON or connection errors, are reported as
            // SDK_INTERNAL_EXCEPTION when a listener is set.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // Any non-401 response reaches this point; no result is built without a listener.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
            listener.onResult(result);
        }
    }
}
