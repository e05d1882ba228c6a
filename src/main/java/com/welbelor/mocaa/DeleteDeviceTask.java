/*
 * Asks the server to delete this device's record by posting the service code, device UUID, an
 * empty params field and the client IP to the DELETE_DEVICE address, using the current access
 * token. callApi builds the body and the connection and hands both to HttpRequestSender. Its
 * callback handles a 401 by marking the token expired and setting STATUS_NEED_ACCESSTOKEN. Any
 * other reply is stored in three fields and STATUS_CALLBACK is set, and onCallback turns those
 * fields into a MocaaApiResult for the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.ApiStateMachine.CallStatus;
import com.welbelor.mocaa.HttpRequestSender.ResultCallback;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DeleteDeviceTask extends ApiStateMachine {

    private Activity activity;
    private ApiListener listener;

    /**
     * Only the request callback writes these, and only for non-401 replies. onCallback reads them,
     * so they hold the last completed reply.
     */
    private int statusCode;
    private String responseBody;
    private Exception exception;

    public DeleteDeviceTask(Activity activity, ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore sdkCore = MocaaSDK.getSdk();
        ClientConfig config = sdkCore.getConfig();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String uuid = MocaaDevice.getUUID(activity);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("service_code", serviceCode);
        // A null UUID is sent as an empty string. Service code and client IP are put as they are,
        // and JSONObject.put removes a key whose value is null.
        jsonObj.put("uuid", RequestUtils.nullToEmpty(uuid));
        jsonObj.put("params", "");
        jsonObj.put("client_ip", clientIp);

        return jsonObj.toString();
    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, final Exception exception) {
        if (this.listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode,
                    responseBody, exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void callApi() {
        try {

            String urlString = MocaaApiUrls
                    .getFullRestApiAddress(MocaaApiUrls.ApiPath.DELETE_DEVICE);
            String requestJson = buildBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString,
                    this.getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onRequestResult(int statusCode, String responseBody, Exception exception) {
                    // A 401 is not reported. The token is marked expired and the status change
                    // asks for a new access token, so the stored fields keep their earlier values.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        DeleteDeviceTask.this.statusCode = statusCode;
                        DeleteDeviceTask.this.responseBody = responseBody;
                        DeleteDeviceTask.this.exception = exception;

                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            };
            // Anything thrown while building the URL, body or connection, or by this call, is
            // caught below and reported at once without any status change.
            sender.request(conn, requestJson, callback);

        } catch (Exception e) {
            // Setup errors, including JSONException from buildBody, map to error 100103.
            if (this.listener != null) {
                MocaaApiResult result = MocaaApiResult
                        .resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e);
                listener.onResult(result);
            }
        }

    }

    @Override
    protected void onCallback() {
        // With no listener the result is dropped, as in onHttpResult and the catch block.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
            listener.onResult(result);
        }
    }
}
