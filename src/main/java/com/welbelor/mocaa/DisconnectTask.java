/*
 * Disconnects the primary login and reports the disconnect to the server. prepare calls the
 * primary auth's disconnect. An auth result code of 1 sets STATUS_NEED_ACCESSTOKEN, and any other
 * code is reported to the listener as an error carrying that code. callApi posts the service code,
 * store type, game account number, partner code and user id, empty params and the client IP to the
 * DISCONNECT address. A 401 reply expires the token and asks for a new one. Any other reply is
 * stored, and through STATUS_CALLBACK onCallback resets the SDK's login state before reporting.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.ApiStateMachine.CallStatus;
import com.welbelor.mocaa.HttpRequestSender.ResultCallback;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;
import com.welbelor.mocaa.result.MocaaListener.DisconnectResultListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class DisconnectTask extends ApiStateMachine {

    private Activity activity;
    /**
     * Sent as a JSON number in the body's game_account_no field.
     */
    private int gameAccountNo;
    private ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception exception;

    public DisconnectTask(Activity activity, int gameAccountNo, ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.gameAccountNo = gameAccountNo;
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore sdkCore = MocaaSDK.getSdk();
        ClientConfig config = sdkCore.getConfig();
        // partner_code and partner_user_id come from this auth and are put without nullToEmpty, so
        // a null value leaves that key out of the body.
        AuthBase primaryAuth = sdkCore.getPrimaryAuth();
        String serviceCode = config.getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);
        String storeType = config.getStoreTypeName();
        String partnerCode = primaryAuth.getPartnerCode();
        String partnerUserId = primaryAuth.getUserId();

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonObj.put("store_type", RequestUtils.nullToEmpty(storeType));
        jsonObj.put("game_account_no", gameAccountNo);
        jsonObj.put("partner_code", partnerCode);
        jsonObj.put("partner_user_id", partnerUserId);
        jsonObj.put("params", "");
        jsonObj.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return jsonObj.toString();
    }

    @Override
    protected void prepare(){
        try {
            MocaaSDK.getSdk().getPrimaryAuth().disconnect(activity, new DisconnectResultListener() {

                @Override
                public void onResult(MocaaAuthResult result) {

                    // Only auth result code 1 moves the task on, and it does so by asking for an
                    // access token rather than reporting success here.
                    if (result.getAuthResultCode() == 1) {
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        DisconnectTask.this.listener.onResult((MocaaApiResult.resultFromError(
                                result.getAuthResultCode(), result.getErrorObject())));
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the disconnect are reported as
            // SDK_INTERNAL_EXCEPTION, and no status is set on this path.
            this.listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }

    }

    @Override
    protected void onHttpResult(int statusCode, String responseBody, final Exception exception) {
        if (this.listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody,
                    exception);
            listener.onResult(result);
        }
    }

    @Override
    protected void callApi() {
        try {
            String urlString = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.DISCONNECT);
            String requestJson = buildBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString,
                    this.getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            ResultCallback callback = new ResultCallback() {

                @Override
                public void onRequestResult(int statusCode, String responseBody, Exception exception) {
                    // On a 401 the reply is not stored, so onCallback and its login reset are not
                    // reached for that reply.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        DisconnectTask.this.statusCode = statusCode;
                        DisconnectTask.this.responseBody = responseBody;
                        DisconnectTask.this.exception = exception;

                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            };
            sender.request(conn, requestJson, callback);

        } catch (Exception e) {
            this.listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }

    }

    @Override
    protected void onCallback() {
        // The result is built from the stored fields before any SDK state is changed.
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        // Runs for every reply that reaches onCallback, which is every non-401 reply, including
        // HTTP error statuses.
        sdk.resetLogin();
        // With multi-auth allowed, the saved multi-login data is also cleared, the last game
        // account number is set to 0 and the pending auth is set to null.
        if (sdk.getConfig().getAllowMultiAuth()) {
            sdk.getConfig().clearMultiLogin();
            sdk.getConfig().setLastLoginGameAccountNo(0);
            sdk.setPendingAuth(null);
        }


        listener.onResult(result);
    }
}
