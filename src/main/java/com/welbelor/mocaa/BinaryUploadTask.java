/*
 * Uploads caller-supplied text under a file name by posting a JSON body to the binary upload
 * endpoint with the current access token. The body holds the configured service code as
 * "container", the file name, the data and the device's client IP. A 401 reply marks the token
 * expired and sets STATUS_NEED_ACCESSTOKEN instead of reporting a result. Any other reply is
 * stored in the status, body and error fields before STATUS_CALLBACK is set, and onCallback later
 * builds the listener's result from those fields.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 임의의 바이너리 데이터 업로드를 수행
 */
class BinaryUploadTask extends ApiStateMachine {
    /**
     * Kept from the constructor so buildBody can look up the client IP when the call runs.
     */
    private Activity activity;
    private String fileName;
    private String content;
    private MocaaListener.ApiListener listener;
    /**
     * These three fields are written by the request callback just before STATUS_CALLBACK is set,
     * and onCallback reads them.
     */
    private String responseBody;
    private int statusCode;
    private Exception error;

    public BinaryUploadTask(Activity activity, String fileName, String content, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.content = content;
        this.fileName = fileName;
    }

    /**
     * Every value goes through nullToEmpty, so all four keys are present in the JSON, with ""
     * standing in for a missing service code, file name, content or IP.
     */
    private String buildBody() throws JSONException {
        String container = MocaaSDK.getSdk().getConfig().getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject json = new JSONObject();
        json.put("container", RequestUtils.nullToEmpty(container));
        json.put("file_name", RequestUtils.nullToEmpty(fileName));
        json.put("data", RequestUtils.nullToEmpty(content));
        json.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return json.toString();
    }

    @Override
    protected void onHttpResult(int resultCode, String jsonBody, Exception error) {
        if (null != listener) {
            listener.onResult( MocaaApiResult.resultFromHttpResult(resultCode, jsonBody, error));
        }
    }

    @Override
    protected void callApi() {
        try {
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.UPLOAD_BINARY);
            String payload = buildBody();
            // Throws from the URL lookup, buildBody or connection setup land in the catch below,
            // and the listener is told at once without any state change.
            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            HttpRequestSender request = new HttpRequestSender();
            request.request(connection, payload, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int statusCode, String body, Exception error) {
                    //AccessToken 만료
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
                        // On 401 no body or error is stored and no result reaches the listener
                        // from this request.
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        BinaryUploadTask.this.statusCode = statusCode;
                        BinaryUploadTask.this.responseBody = body;
                        BinaryUploadTask.this.error = error;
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
        // Uses the values the request callback stored, so it depends on the STATUS_CALLBACK path
        // having run first.
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
        listener.onResult(result);
    }
}
