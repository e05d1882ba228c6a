/*
 * Calls the Google Play Games sign-in REST API and runs through the ApiStateMachine hooks. callApi
 * builds a JSON body from the constructor values and SDK config and sends it with the current
 * access token. A 401 response expires that token and moves the machine to
 * STATUS_NEED_ACCESSTOKEN; any other response is stored in fields and moves it to STATUS_CALLBACK.
 * onCallback then turns the stored response into a result, adds the sign-in inputs to a successful
 * response and passes it to the listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class GooglePlaySignInTask extends ApiStateMachine {
    private MocaaListener.ApiListener listener;
    private final String appId;
    private final String partnerUserId;
    private final String partnerUserToken;
    private final String authCode;
    private final String playerId;
    /**
     * Written by the HTTP callback in callApi and read in onCallback, so they only hold meaningful
     * values once STATUS_CALLBACK has been set.
     */
    private int httpStatus;
    private String responseBody;
    private Exception error;
    private Activity activity;

    public GooglePlaySignInTask(Activity activity, String appId, String partnerUserId, String partnerUserToken, String playerId, String authCode, MocaaListener.ApiListener listener) {

        this.activity = activity;
        this.appId = appId;
        this.partnerUserId = partnerUserId;
        this.partnerUserToken = partnerUserToken;
        this.playerId = playerId;
        this.authCode = authCode;
        this.listener = listener;
    }

    /**
     * Each string goes through nullToEmpty, so a missing value is sent as "" and never dropped;
     * "params" is always an empty string.
     */
    private String buildBody() throws JSONException {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();
        String serviceCode = config.getServiceCode();
        String storeType = config.getStoreTypeName();
        String ip = activity != null? MocaaDevice.getClientIp(activity): "0.0.0.0";

        JSONObject paramsJson = new JSONObject();

        paramsJson.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        paramsJson.put("store_type", RequestUtils.nullToEmpty(storeType));
        paramsJson.put("app_id", RequestUtils.nullToEmpty(appId));
        paramsJson.put("partner_user_id", RequestUtils.nullToEmpty(partnerUserId));
        paramsJson.put("partner_user_token", RequestUtils.nullToEmpty(partnerUserToken));
        paramsJson.put("player_id", RequestUtils.nullToEmpty(playerId));
        paramsJson.put("auth_code", RequestUtils.nullToEmpty(authCode));
        paramsJson.put("params", "");
        paramsJson.put("client_ip", RequestUtils.nullToEmpty(ip));

        return paramsJson.toString();
    }

    /*-----------------------------------------------------------------------------------------------------------
    *
    * GooglePlayGameServiceSignInAPI
    *
    * ---------------------------------------------------------------------------------------------------------*/

    @Override
    protected void onHttpResult(int responseCode, String response, Exception exception) {
        // Wraps a raw HTTP outcome into a result for the listener, if one is set, without the
        // extra response fields that onCallback adds.
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, response, exception));
        }
    }

    @Override
    protected void callApi() {
        try {
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_IN);
            String requestQueryJsonString = buildBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            new HttpRequestSender().request(connection, requestQueryJsonString, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String response, Exception exception) {
                    // An unauthorized response is not reported; it marks the token expired and
                    // hands control back to the state machine in need of a new access token.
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

        if (result.isSuccess() && result.getServerReturnCode() == MocaaError.NO_ERROR) {
            try {
                result.getResponse().put("app_id", this.appId);
                result.getResponse().put("partner_user_id", this.partnerUserId);
                result.getResponse().put("player_id", this.playerId);
                result.getResponse().put("auth_code", this.authCode);
            } catch (JSONException e) {
                // do nothing
            }
        }

        listener.onResult(result);
    }
}
