/*
 * Sends a device update that links an account number and pin id to this device, together with its
 * push token and identity. buildBody nests those two values in an inner JSON object under the
 * body's params key. callApi sends the body with the current access token. The request callback
 * expires the token on HTTP 401. For any other code it stores the response in fields for
 * onCallback to wrap into a MocaaApiResult for the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceUpdateApi extends ApiStateMachine {

    private Activity activity;

    /**
     * Fixed at construction and sent as a JSON number, not a string.
     */
    private int gameAccountNo;
    private String pinId;

    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception error;

    public DeviceUpdateApi(Activity activity, int gameAccountNo, String pinId, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.gameAccountNo = gameAccountNo;
        this.pinId = pinId;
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

        LocalPushManager pushManager = mocaa.getPushManager();


        String serviceCode = config.getServiceCode();
        String uuid = MocaaDevice.getUUID(activity);
        String osType = MocaaDevice.getOSType();
        String deviceToken = pushManager.getRegistrationId();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject params = new JSONObject();
        // Unlike the flat bodies of the sibling APIs, the body here nests an object, for example
        // {"params":{"game_account_no":42,"pin_id":"p1"},"pns_type":"gcm",...}.
        params.put("game_account_no", gameAccountNo);
        // pinId is put without nullToEmpty, so a null pin id removes pin_id from the inner object
        // rather than sending an empty string.
        params.put("pin_id", pinId);

        JSONObject property = new JSONObject();
        property.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        property.put("uuid", RequestUtils.nullToEmpty(uuid));
        // os_type is also put without nullToEmpty; a null value omits the key.
        property.put("os_type", osType);
        property.put("device_token", RequestUtils.nullToEmpty(deviceToken));
        property.put("params", params);
        property.put("client_ip", RequestUtils.nullToEmpty(clientIp));
        property.put("pns_type", "gcm");

        return property.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.UPDATE_DEVICE);
            String params = buildBody();
            // The token is read when the request is built, so a later call after
            // STATUS_NEED_ACCESSTOKEN uses whatever the manager then returns.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // No result reaches the listener from a 401; the stored fields keep their
                        // earlier values.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Stored before setStatus so that onCallback reads this response's code,
                        // body and error.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });

        } catch (Exception error) {
            // Covers failures in building the URL, the body or the connection, and in starting the
            // request; they are reported as SDK_INTERNAL_EXCEPTION if a listener is set.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // The result is built only when there is a listener to receive it.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
            listener.onResult(result);
        }
    }
}
