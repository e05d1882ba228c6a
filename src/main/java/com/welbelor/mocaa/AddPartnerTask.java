/*
 * Links a second login account (the target) to the account that is signed in now. It does this by
 * supplying its own steps to the ApiStateMachine chain. prepare logs the target in first; on
 * success the base class handles the access token and then runs callApi, which posts a JSON body
 * built from both accounts and keeps the HTTP outcome in fields. onCallback reads those fields,
 * adds the target to the SDK's multi-login list on success, and logs out or disconnects the target
 * otherwise. Results, including failures in the token steps that arrive through onHttpResult, go
 * to the one ApiListener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class AddPartnerTask extends ApiStateMachine
{
    private Activity activity;

    private AuthBase currentAccount;
    private AuthBase targetAccount;
    private MocaaListener.ApiListener listener;

    /**
     * These hold the HTTP outcome between the request callback in callApi and onCallback, which
     * runs once setStatus(STATUS_CALLBACK) makes the base class advance. They are left untouched
     * on a 401, which loops back for a token instead.
     */
    private int httpResultCode;
    private Exception httpError;
    private String httpBody;

    public AddPartnerTask(Activity activity, AuthBase currentAccount, AuthBase targetAccount, MocaaListener.ApiListener listener)
    {
        super();

        this.activity = activity;
        this.currentAccount = currentAccount;
        this.targetAccount = targetAccount;
        this.listener = listener;
    }

    /**
     * Each value is read from the two accounts, the SDK config or the device, and passed through
     * RequestUtils.nullToEmpty before it is stored. The target's email goes into a nested params
     * object rather than the top level. The target's token comes from getToken(activity), and
     * prepare only lets the chain reach callApi after the target's login reports code 1.
     */
    private JSONObject buildRequestJson() throws JSONException
    {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        String serviceCode = sdk.getConfig().getServiceCode();
        String partnerCode = currentAccount.getPartnerCode();
        String partnerUserId = currentAccount.getUserId();
        String addPartnerCode = targetAccount.getPartnerCode();
        String addPartnerUserId = targetAccount.getUserId();
        String addPartnerToken = targetAccount.getToken(activity);
        String gameAccountNo = String.valueOf(sdk.getGameAccountNo());
        String clientIp = MocaaDevice.getClientIp(activity);
        String email = targetAccount.getEmail();

        JSONObject params = new JSONObject();
        params.put("email", RequestUtils.nullToEmpty(email));

        JSONObject jsonData = new JSONObject();
        jsonData.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonData.put("partner_code", RequestUtils.nullToEmpty(partnerCode));
        jsonData.put("partner_user_id", RequestUtils.nullToEmpty(partnerUserId));
        jsonData.put("add_partner_code", RequestUtils.nullToEmpty(addPartnerCode));
        jsonData.put("add_partner_user_id", RequestUtils.nullToEmpty(addPartnerUserId));
        jsonData.put("add_partner_user_token", RequestUtils.nullToEmpty(addPartnerToken));
        jsonData.put("game_account_no", RequestUtils.nullToEmpty(gameAccountNo));
        jsonData.put("params", params);
        jsonData.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return jsonData;
    }

    @Override
    protected void prepare()
    {
        // The target logs in before anything else. Only auth code 1 moves the state to
        // STATUS_NEED_ACCESSTOKEN, which starts token handling in the base class. Any other code
        // ends the task with that code and error object, and the state stays at
        // STATUS_PREV_APICALL.
        try {
            targetAccount.login(activity, new MocaaListener.LoginResultListener() {
                @Override
                public void onResult(MocaaAuthResult result, String s, String s1, String s2) {
                    if (result.getAuthResultCode() == 1) {
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        listener.onResult(MocaaApiResult.resultFromError(result.getAuthResultCode(), result.getErrorObject()));
                    }
                }
            });
        }
        catch (Exception exception) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, exception));
        }
    }

    /**
     * Receives failures from the base class's token steps, including the 401 produced when token
     * retries run out, and turns them into a result for the listener. Because of the null check, a
     * null listener means these failures are dropped.
     */
    @Override
    protected void onHttpResult(int resultCode, String body, Exception error)
    {
        if (this.listener != null) {
            this.listener.onResult(MocaaApiResult.resultFromHttpResult(resultCode, body, error));
        }
    }

    @Override
    protected void callApi()
    {
        try {
            String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.ADD_PARTNER);
            String requestJson = buildRequestJson().toString();

            HttpURLConnection con = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());
            HttpRequestSender sender =  new HttpRequestSender();
            sender.request(con, requestJson, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int resultCode, String body, Exception error) {
                    // A 401 marks the token expired and returns to STATUS_NEED_ACCESSTOKEN, so
                    // ensureAccessToken runs again and the call can repeat. The base class's
                    // tokenRetryCount ends this loop once three renewals have succeeded.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == resultCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        httpResultCode = resultCode;
                        httpError = error;
                        httpBody = body;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        }
        catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    @Override
    protected void onCallback()
    {
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(this.httpResultCode, this.httpBody, this.httpError);
        MocaaSdkCore sdk = MocaaSDK.getSdk();

        // The result code is checked first. Only when it is NO_ERROR does the switch look at the
        // code the server returned.
        if (result.getResultCode() == MocaaError.NO_ERROR) {
            switch (result.getServerReturnCode()) {
                case MocaaError.NO_ERROR:
                    // For a guest current account, clearMultiLogin runs before the target is
                    // added; other account types skip it.
                    if (currentAccount.getAuthType() == LoginProviderType.GUEST) {
                        sdk.getConfig().clearMultiLogin();
                    }
                    sdk.getConfig().addMultiLogin(this.targetAccount);
                    sdk.promotePartner();

                    this.listener.onResult(result);
                    break;

                case MocaaError.MULTI_LOGIN_AVAILABLE_LOAD:
                    // org.json's optInt gives 0 when game_account_no is missing or not a number,
                    // and that 0 is then stored on the target.
                    int loadAccountNo = result.getResponse().optInt("game_account_no");
                    targetAccount.setLoadAccountNo(loadAccountNo);
                    this.listener.onResult(result);
                    break;

                case MocaaError.MULTI_LOGIN_AVAILABLE_MERGE:
                    this.listener.onResult(result);
                    break;

                // Any other server code logs the target out. The logout result is ignored, and the
                // listener gets the server result right away without waiting for the logout to
                // finish.
                default:
                    // 자동 로그아웃 처리.
                    this.targetAccount.logout(activity, new MocaaListener.LogoutResultListener() {
                        @Override
                        public void onResult(MocaaAuthResult result) {

                        }
                    });

                    this.listener.onResult(result);
                    break;
            }
        }
        else {
            // 자동 연결 해제 처리.
            this.targetAccount.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult result) {

                }
            });

            // On a failed request the target is disconnected instead of logged out. The disconnect
            // result is ignored here as well, and the listener is told at once.
            this.listener.onResult(result);
        }
    }
}
