/*
 * Updates the device's push registration on the server with the current push token, the device
 * profile, the SDK's pending link and game account number, and a caller-given identity key.
 * buildBody reads all values except the identity key from the SDK and the device when the request
 * is built. callApi sends the body with the current access token. The request callback expires the
 * token on HTTP 401. Otherwise it stores code, body and error so that onCallback can turn them
 * into a MocaaApiResult for the optional listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PushUpdateApi extends ApiStateMachine {

    private Activity activity;
    /**
     * The only value supplied by the caller; it is put without nullToEmpty.
     */
    private final String identityKey;
    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception error;

    public PushUpdateApi(Activity activity, String identityKey, MocaaListener.ApiListener listener) {
        this.identityKey = identityKey;

        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onHttpResult(int httpCode, String httpResult, Exception httpError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpCode, httpResult, httpError));
        }
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore mocaa = MocaaSDK.getSdk();
        ClientConfig config = mocaa.getConfig();
        LocalPushManager pushManager = mocaa.getPushManager();


        // Read from the push manager when the body is built.
        String deviceToken = pushManager.getRegistrationId();

        String storeType = config.getStoreTypeName();
        String serviceCode = config.getServiceCode();

        String countryId = MocaaDevice.getCountryCode();
        String language = MocaaDevice.getLanguageCode();
        String timeZone = MocaaDevice.getTimezone();
        String uuid = MocaaDevice.getUUID(activity);
        String modelName = MocaaDevice.getModelName();
        String osVersion = MocaaDevice.getOSVersion();
        String sdkVersion = MocaaSDK.SDK_VERSION;
        String appVersion = config.getAppVersion();

        // The pin id comes from the SDK's pending link, not from the constructor.
        String pin = mocaa.getPendingLink();
        // The concatenation turns the number into text, so 12345 is sent as the JSON string
        // "12345". This differs from the number that DeviceUpdateApi sends. The result is never
        // null.
        String gameAccountNo = "" + mocaa.getGameAccountNo();

        JSONObject params = new JSONObject();
        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("store_type", RequestUtils.nullToEmpty(storeType));
        params.put("uuid", RequestUtils.nullToEmpty(uuid));
        params.put("pns_type", "gcm");
        params.put("device_token", RequestUtils.nullToEmpty(deviceToken));
        params.put("time_zone", RequestUtils.nullToEmpty(timeZone));
        params.put("language", RequestUtils.nullToEmpty(language));
        params.put("country", RequestUtils.nullToEmpty(countryId));
        params.put("device_model", RequestUtils.nullToEmpty(modelName));
        params.put("os_version", RequestUtils.nullToEmpty(osVersion));
        params.put("sdk_version", RequestUtils.nullToEmpty(sdkVersion));
        params.put("app_version", RequestUtils.nullToEmpty(appVersion));
        params.put("pin_id", RequestUtils.nullToEmpty(pin));
        params.put("game_account_no", RequestUtils.nullToEmpty(gameAccountNo));
        // With org.json, putting a null value removes the key, so a null identity key leaves
        // identity_key out of the body.
        params.put("identity_key", identityKey);

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.UPDATE_PUSH_NOTIFICATION);
            String params = buildBody();
            // The access token is read when the request is built.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // On 401 the response fields keep their earlier values and the listener is
                        // not called here.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Written before setStatus so that onCallback sees this response.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Exceptions thrown while building the URL, the body or the connection are reported as
            // SDK_INTERNAL_EXCEPTION if a listener is set.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // A result object is created only when a listener exists to receive it.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
            listener.onResult(result);
        }
    }
}
