/*
 * Fetches banner data by posting a JSON body built from the SDK client config and device info to
 * the banner REST endpoint, driven by the ApiStateMachine status flow. callApi builds the body and
 * connection with the current access token and hands them to HttpRequestSender. A 401 response
 * expires the token and moves the machine to STATUS_NEED_ACCESSTOKEN without reporting anything.
 * Any other response is parked in the three response fields, and the status moves to
 * STATUS_CALLBACK; onCallback then turns those fields into an MocaaApiResult for the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class BannerRequestTask extends ApiStateMachine {
    private MocaaListener.ApiListener listener;
    private Activity activity;

    /**
     * These three fields carry the last non-401 response from the sender callback to onCallback;
     * they are written only in that callback.
     */
    private int httpStatusCode;
    private String responseBody;
    private Exception httpException;

    public BannerRequestTask(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected void onHttpResult(int statusCode, String result, Exception exception) {
        // Only this path checks for a null listener; the error path in callApi and onCallback call
        // it directly.
        if (listener != null) {
            MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(statusCode, result, exception);
            listener.onResult(apiResult);
        }
    }

    /**
     * Builds the JSON request body; every string field goes through nullToEmpty so a missing
     * config or device value is sent as "" rather than omitted.
     */
    private String buildBody() throws JSONException {
        final MocaaSdkCore sdkCore = MocaaSDK.getSdk();
        ClientConfig config = sdkCore.getConfig();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String storeTypeName = config.getStoreTypeName();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonObject.put("store_type", RequestUtils.nullToEmpty(storeTypeName));
        jsonObject.put("country", RequestUtils.nullToEmpty(MocaaDevice.getCountryCode()));
        jsonObject.put("language", RequestUtils.nullToEmpty(MocaaDevice.getLanguageCode()));
        jsonObject.put("params", "");
        jsonObject.put("client_ip", RequestUtils.nullToEmpty(clientIp));
        // Unlike the string fields, the game account number goes in exactly as the SDK core
        // returns it, without nullToEmpty.
        jsonObject.put("game_account_no", sdkCore.getGameAccountNo());
        return jsonObject.toString();
    }

    @Override
    protected void callApi() {
        try {
            String banner = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.BANNER);
            String postData = buildBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(banner, getTokenManager().getAccessToken());
            HttpRequestSender requestSender = new HttpRequestSender();
            requestSender.request(conn, postData, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String responseString, Exception exception) {
                    // 인증 토킹 만료 또는 인증토큰 없음.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        // The 401 response never reaches the listener, and the stored response
                        // fields keep their previous values.
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);

                    } else {
                        httpStatusCode = responseCode;
                        responseBody = responseString;
                        httpException = exception;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });

        } catch (Exception e) {
            // Any failure while building the URL, body or connection is reported straight to the
            // listener, and no status change is made.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    @Override
    protected void onCallback() {
        MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, httpException);
        listener.onResult(apiResult);
    }
}
