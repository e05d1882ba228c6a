/*
 * Sends a sign-out request for a Google Play games player, identified by app id, partner user id
 * and player id, and reports the result to the listener. buildBody combines those ids with the
 * service code, the store type and the client IP. callApi sends the body with the current access
 * token. The request callback expires the token on HTTP 401. Otherwise it stores the response for
 * onCallback to turn into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class GooglePlaySignOutApi extends ApiStateMachine {

    /**
     * Set once by the constructor and sent in the body with nulls replaced through nullToEmpty.
     */
    private final String appId;
    private final String partnerUserId;
    private final String playerId;

    /**
     * May be null; buildBody then skips the client-IP lookup.
     */
    private Activity activity;
    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception error;

    public GooglePlaySignOutApi(Activity activity, String appId, String partnerUserId, String playerId, MocaaListener.ApiListener listener) {

        this.activity = activity;
        this.appId = appId;
        this.partnerUserId = partnerUserId;
        this.playerId = playerId;
        this.listener = listener;
    }

    @Override
    protected void onHttpResult(int httpResultCode, String httpResult, Exception httpError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpResultCode, httpResult, httpError));
        }
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore mocaaSDK = MocaaSDK.getSdk();
        ClientConfig config = mocaaSDK.getConfig();

        String serviceCode = config.getServiceCode();
        String storeType = config.getStoreTypeName();

        // Sent as-is when activity is null. Otherwise it is replaced by the looked-up address,
        // which still goes through nullToEmpty.
        String clientIp = "0.0.0.0";
        if (activity != null) {
            clientIp = MocaaDevice.getClientIp(activity);
        }

        JSONObject params = new JSONObject();

        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("store_type", RequestUtils.nullToEmpty(storeType));
        params.put("app_id", RequestUtils.nullToEmpty(appId));
        params.put("partner_user_id", RequestUtils.nullToEmpty(partnerUserId));
        params.put("player_id", RequestUtils.nullToEmpty(playerId));
        // params is always sent as an empty string in the body.
        params.put("params", "");
        params.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_OUT);
            String params = buildBody();
            // Fetches the access token when the request is built, not at construction.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // On 401 the response is discarded and the status change alone decides
                        // what happens next.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Assigned before setStatus so that onCallback sees this response.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Exceptions from URL, body or connection setup are reported as
            // SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
        }
    }

    @Override
    protected void onCallback() {
        // Converts the code, body and error stored by the request callback; any code other than
        // 401 reaches this point.
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
        listener.onResult(result);
    }

}
