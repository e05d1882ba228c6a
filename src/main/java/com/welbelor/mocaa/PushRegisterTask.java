/*
 * Registers this device for push messages at the OPEN REST path through the ApiStateMachine hooks.
 * The body carries the device UUID, time zone, local time, push number, client IP and a fixed
 * "gcm" notification type. A 401 expires the access token and asks for a new one; any other
 * response is stored and then reported from onCallback. Every listener call checks for null, so
 * the task can run without a listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class PushRegisterTask extends ApiStateMachine {
    private MocaaListener.ApiListener listener;
    private Activity activity;
    /**
     * Fixed at construction and sent as "push_no".
     */
    private final int pushNo;
    private int httpStatus;
    private String responseBody;
    private Exception error;

    public PushRegisterTask(Activity activity, int pushNo, MocaaListener.ApiListener listener) {

        this.activity= activity;
        this.listener = listener;
        this.pushNo = pushNo;
    }

    /**
     * Values are put without nullToEmpty, and org.json's put removes the key when the value is
     * null, so a missing UUID, time zone or IP leaves its key out of the body.
     */
    private String buildBody() throws JSONException {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serviceCode = config.getServiceCode();
        String uuid = MocaaDevice.getUUID(activity);
        String timezone = MocaaDevice.getTimezone();
        String localTime = MocaaDevice.getLocalTime();
        String ip = MocaaDevice.getClientIp(activity);
        JSONObject paramsJson = new JSONObject();

        paramsJson.put("service_code", serviceCode);
        paramsJson.put("uuid", uuid);
        paramsJson.put("time_zone", timezone);
        paramsJson.put("local_time", localTime);
        paramsJson.put("push_no", pushNo);
        paramsJson.put("params", "");
        paramsJson.put("client_ip", ip);
        paramsJson.put("pns_type", "gcm");
        return paramsJson.toString();
    }

    @Override
    protected void onHttpResult(int responseCode, String response, Exception exception) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, response, exception));
        }
    }

    @Override
    protected void callApi() {
        try {
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.OPEN);
            String requestQueryJsonString = buildBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            new HttpRequestSender().request(connection, requestQueryJsonString, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String response, Exception exception) {
                    // An unauthorized response expires the token and moves to
                    // STATUS_NEED_ACCESSTOKEN; any other response is stored for onCallback.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        httpStatus = responseCode;
                        responseBody = response;
                        error = exception;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
            }
        }
    }

    @Override
    protected void onCallback() {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, error);
            listener.onResult(result);
        }
    }


}
