/*
 * Requests the maintenance REST endpoint through the ApiStateMachine lifecycle and hands the
 * outcome to a listener as a MocaaApiResult. callApi builds a JSON body from the SDK config and
 * the device's client IP, opens a connection carrying the current access token, and sends the
 * request asynchronously. A 401 reply marks the token expired and moves the machine to
 * STATUS_NEED_ACCESSTOKEN. Any other reply is saved in the three response fields and the status
 * becomes STATUS_CALLBACK, and onCallback later turns those fields into the result.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class GetMaintenanceTask extends ApiStateMachine {
    /**
     * Only used by buildBody to look up the client IP.
     */
    private Activity activity;
    private MocaaListener.ApiListener listener = null;

    /**
     * Filled by the request callback just before STATUS_CALLBACK is set, and read back in
     * onCallback; it stays 0 until a non-401 reply arrives.
     */
    private int httpStatusCode;
    private String responseBody;
    private Exception exception;

    /**
     * Constructor
     * @param activity Activity for multi-auth
     * @param listener Results of getMaintainance API useCase
     */
    public GetMaintenanceTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     *  Convert parameters to json format.
     * @return json format with service_code , store_type, params, clientIp
     * @throws JSONException
     */
    private String buildBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String storeType = config.getStoreTypeName();

        JSONObject jsonParam = new JSONObject();
        // nullToEmpty keeps every key present in the body even when the config has no value;
        // params is always sent as an empty string.
        jsonParam.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonParam.put("store_type", RequestUtils.nullToEmpty(storeType));
        jsonParam.put("params", "");
        jsonParam.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return jsonParam.toString();
    }

    @Override
    protected void onHttpResult(int httpStatusCode, String responseBody, Exception exceptionIfError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, exceptionIfError));
        }
    }

    @Override
    protected void callApi() {
        // Any exception thrown while building the URL, body or connection is reported to the
        // listener as SDK_INTERNAL_EXCEPTION instead of propagating, and the status is not
        // changed.
        try {
            String urlString = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.MAINTENANCE);
            String jsonStr = buildBody();

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            sender.request(conn, jsonStr, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpStatusCode, String responseBody, Exception exceptionIfError) {

                    // A 401 never reaches the listener here: the token is marked expired, the
                    // status asks for a new access token, and this reply is discarded.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These fields are stored before setStatus, so the values are already in
                        // place when the state change leads to onCallback.
                        GetMaintenanceTask.this.httpStatusCode = httpStatusCode;
                        GetMaintenanceTask.this.responseBody = responseBody;
                        GetMaintenanceTask.this.exception = exceptionIfError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    @Override
    protected void onCallback() {
        // The result is built only from the fields saved by the request callback, with no further
        // processing.
        MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, exception);

        listener.onResult(apiResult);
    }
}
