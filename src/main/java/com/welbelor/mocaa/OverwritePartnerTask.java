/*
 * Asks the server to replace the partner account currently linked to the game account with another
 * provider's account. prepare puts the machine in STATUS_NEED_ACCESSTOKEN, so an access token is
 * obtained before callApi runs. The body combines the current provider's code and user id with the
 * new provider's code, user id, token and email. onCallback either records the new provider as the
 * last login or disconnects it again.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class OverwritePartnerTask extends ApiStateMachine {
    private MocaaListener.ApiListener listener;
    private Activity activity;
    /**
     * Supplies only its partner code and user id, which identify the link being replaced.
     */
    private AuthBase currentProvider;
    /**
     * Supplies the code, user id, token and email of the new link, and is disconnected again when
     * the overwrite fails.
     */
    private AuthBase overwriteProvider;
    private int httpStatus;
    private String responseBody;
    private Exception error;

    public OverwritePartnerTask(Activity activity, AuthBase currentProvider, AuthBase overwriteProvider, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.currentProvider = currentProvider;
        this.overwriteProvider = overwriteProvider;
        this.listener = listener;
    }

    /**
     * Every string goes through nullToEmpty. The email is nested as an object under "params",
     * where the other tasks send an empty string. The account number is turned into text with
     * String.valueOf, so it is never null.
     */
    private JSONObject buildBody() throws JSONException {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        String serviceCode = sdk.getConfig().getServiceCode();

        String partnerCode = currentProvider.getPartnerCode();
        String partnerUserId = currentProvider.getUserId();

        String overwritePartnerCode = overwriteProvider.getPartnerCode();
        String overwritePartnerUserId = overwriteProvider.getUserId();
        String overwritePartnerToken = overwriteProvider.getToken(activity);

        String gameAccountNo = String.valueOf(sdk.getGameAccountNo());
        String clientIP = MocaaDevice.getClientIp(activity);

        String email = overwriteProvider.getEmail();
        JSONObject emailJson = new JSONObject();
        emailJson.put("email", RequestUtils.nullToEmpty(email));

        JSONObject jsonParams = new JSONObject();
        jsonParams.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonParams.put("partner_code", RequestUtils.nullToEmpty(partnerCode));
        jsonParams.put("partner_user_id", RequestUtils.nullToEmpty(partnerUserId));
        jsonParams.put("overwrite_partner_code", RequestUtils.nullToEmpty(overwritePartnerCode));
        jsonParams.put("overwrite_partner_user_id", RequestUtils.nullToEmpty(overwritePartnerUserId));
        jsonParams.put("overwrite_partner_user_token", RequestUtils.nullToEmpty(overwritePartnerToken));
        jsonParams.put("game_account_no", RequestUtils.nullToEmpty(gameAccountNo));
        jsonParams.put("params", emailJson);
        jsonParams.put("client_ip", RequestUtils.nullToEmpty(clientIP));

        return jsonParams;
    }

    @Override
    protected void prepare() {
        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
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
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.OVERWRITE_PARTNER);

            String content = buildBody().toString();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            new HttpRequestSender().request(connection, content, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int responseCode, String response, Exception exception) {

                    // A 401 expires the token and asks the state machine for a new one instead of
                    // reporting the failure.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        httpStatus = responseCode;
                        error = exception;
                        responseBody = response;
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
        final MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (result.getResultCode() != 1) {
            overwriteProvider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult disconnectResult) {
                }
            });
            listener.onResult(result);

        } else {

            if (result.getServerReturnCode() == MocaaError.NO_ERROR) {
                // optInt gives 0 when the response has no game_account_no, and that 0 is stored as
                // the last login account.
                int gameAccountNo = result.getResponse().optInt("game_account_no");
                sdk.getConfig().setLastLoginAuthType(overwriteProvider.getAuthType());
                sdk.getConfig().setLastLoginGameAccountNo(gameAccountNo);

                sdk.getConfig().addMultiLogin(overwriteProvider);
                listener.onResult(result);
            } else {
                overwriteProvider.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult disconnectResult) {
                        sdk.releasePartner();
                    }
                });
                listener.onResult(result);
            }

        }
    }
}
