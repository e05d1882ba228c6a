/*
 * Fetches notices from the NOTICE REST path through the ApiStateMachine hooks. callApi sends the
 * service code, store type, an empty params string and the client IP with the current access
 * token. A 401 expires the token and asks for a new one; any other response is stored and reported
 * unchanged from onCallback.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class NoticeTask extends ApiStateMachine {
    private MocaaListener.ApiListener listener;
    private Activity activity;
    /**
     * Filled by the HTTP callback before STATUS_CALLBACK is set, and read in onCallback.
     */
    private int httpStatus;
    private String responseBody;
    private Exception error;

    public NoticeTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Builds the request body; nullToEmpty sends missing config values as "" instead of leaving
     * the keys out.
     */
    private String buildBody() throws JSONException {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serviceCode = config.getServiceCode();
        String clientIP = MocaaDevice.getClientIp(activity);
        String storeType = config.getStoreTypeName();

        JSONObject jsonParams = new JSONObject();

        jsonParams.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonParams.put("store_type", RequestUtils.nullToEmpty(storeType));
        jsonParams.put("params", "");
        jsonParams.put("client_ip", RequestUtils.nullToEmpty(clientIP));

        return jsonParams.toString();
    }

    @Override
    protected void onHttpResult(int responseCode, String response, Exception exception) {
        // Passes a raw HTTP outcome to the listener only when one is set.
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, response, exception));
        }
    }

    @Override
    protected void callApi() {
        try {
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.NOTICE);

            String content = buildBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());
            new HttpRequestSender().request(connection, content, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String response, Exception exception) {
                    // Unauthorized responses never reach the listener directly; they expire the
                    // token and move the machine to STATUS_NEED_ACCESSTOKEN.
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
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    @Override
    protected void onCallback() {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, error);
        listener.onResult(result);
    }
}
