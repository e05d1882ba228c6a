/*
 * Registers the device's push token and profile with the server and reports the outcome to an
 * optional listener. callApi builds a flat JSON body from SDK config, the push manager and device
 * queries, opens a connection carrying the current access token, and hands both to
 * HttpRequestSender. The request callback branches on the status code. On HTTP 401 it expires the
 * token and moves to STATUS_NEED_ACCESSTOKEN. Otherwise it stores code, body and error in fields
 * and moves to STATUS_CALLBACK, and onCallback later turns those fields into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceRegistApi extends ApiStateMachine {

    /**
     * Needed by the UUID and client-IP lookups in buildBody; it is passed through without a null
     * check.
     */
    private Activity activity;
    private MocaaListener.ApiListener listener;

    /**
     * Outcome of the last non-401 response, written by the request callback and read by
     * onCallback; these hold 0, null and null until a response arrives.
     */
    private int statusCode;
    private String responseBody;
    private Exception error;

    public DeviceRegistApi(Activity activity, MocaaListener.ApiListener listener) {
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


        // Read from the push manager at body-build time, so the token sent is whatever the manager
        // holds when the request is made.
        String deviceToken = pushManager.getRegistrationId();

        String storeType = config.getStoreTypeName();
        String serviceCode = config.getServiceCode();
        String osType = MocaaDevice.getOSType();
        String countryId = MocaaDevice.getCountryCode();
        String language = MocaaDevice.getLanguageCode();
        String timeZone = MocaaDevice.getTimezone();
        String uuid = MocaaDevice.getUUID(activity);
        String modelName = MocaaDevice.getModelName();
        String osVersion = MocaaDevice.getOSVersion();
        String sdkVersion = MocaaSDK.SDK_VERSION;
        String appVersion = config.getAppVersion();
        String clientIp = MocaaDevice.getClientIp(activity);

        // Every looked-up value is wrapped in RequestUtils.nullToEmpty before put, because
        // org.json's put removes a key whose value is null; this keeps each key in the body.
        JSONObject params = new JSONObject();
        params.put("device_token", RequestUtils.nullToEmpty(deviceToken));
        params.put("store_type", RequestUtils.nullToEmpty(storeType));
        params.put("uuid", RequestUtils.nullToEmpty(uuid));
        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("os_type", RequestUtils.nullToEmpty(osType));
        params.put("time_zone", RequestUtils.nullToEmpty(timeZone));
        params.put("language", RequestUtils.nullToEmpty(language));
        params.put("country", RequestUtils.nullToEmpty(countryId));
        params.put("device_model", RequestUtils.nullToEmpty(modelName));
        params.put("os_version", RequestUtils.nullToEmpty(osVersion));
        params.put("sdk_version", RequestUtils.nullToEmpty(sdkVersion));
        params.put("app_version", RequestUtils.nullToEmpty(appVersion));
        // params is always an empty string and pns_type always the literal gcm, whatever the
        // config says.
        params.put("params", "");
        params.put("client_ip", RequestUtils.nullToEmpty(clientIp));
        params.put("pns_type", "gcm");

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.REGIST_DEVICE);
            String params = buildBody();
            // The access token is fetched here, when the request is built, not when the object is
            // constructed.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // A 401 stores no response data and calls no listener on this path; only
                        // the token state and the status change.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // The fields are assigned before setStatus, so onCallback, which reads
                        // them, sees this response's values.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });

        } catch (Exception error) {
            // Reached for any exception thrown before the request is handed off, such as a
            // JSONException from buildBody. It is reported as SDK_INTERNAL_EXCEPTION without
            // changing the status.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // Every code except 401 ends here, including other error codes and transport failures
        // carried in error.
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
