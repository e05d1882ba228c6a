/*
 * Moves the game account from its current third-party partner login to a new one, driven by the
 * ApiStateMachine status steps. prepare logs in to the new partner and, on success, sets
 * STATUS_NEED_ACCESSTOKEN. callApi then posts the body from buildBody with the current access
 * token. A 401 goes back to STATUS_NEED_ACCESSTOKEN; any other outcome is stored for onCallback.
 * onCallback disconnects the account that lost out: the old one on success, after which the SDK
 * promotes the partner, or the new one on failure, after which the SDK releases it.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePartnerTask extends ApiStateMachine {
    private Activity activity;
    private AuthBase currentAccount;
    private AuthBase newAccount;
    private MocaaListener.LoginApiListener listener;
    /**
     * Together with httpStatus and responseBody, this is written only in callApi's non-401 branch
     * and read only by onCallback.
     */
    private Exception error;
    private int httpStatus;
    private String responseBody;

    public ChangePartnerTask(Activity activity, AuthBase currentAccount, AuthBase newAccount, MocaaListener.LoginApiListener listener) {
        this.activity = activity;
        this.currentAccount = currentAccount;
        this.newAccount = newAccount;
        this.listener = listener;
    }

    /**
     * Builds the JSON body for the change-partner call. The current partner's code and user id
     * name the link being replaced, and the new partner's token, code and user id name its
     * replacement. Service code, store type and client IP come from the SDK config and the device.
     * The new account's email sits in a nested params object.
     */
    private JSONObject buildBody() throws JSONException {
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        ClientConfig config = sdk.getConfig();

        String serviceCode = config.getServiceCode();
        String storeType = config.getStoreTypeName();
        String currentPartnerCode = currentAccount.getPartnerCode();
        String currentPartnerUserId = currentAccount.getUserId();
        String newPartnerAccessToken = newAccount.getToken(activity);
        String newPartnerCode = newAccount.getPartnerCode();
        String newPartnerUserId = newAccount.getUserId();
        String clientIp = MocaaDevice.getClientIp(activity);
        String emailAddress = newAccount.getEmail();

        JSONObject params = new JSONObject();
        params.put("email", RequestUtils.nullToEmpty(emailAddress));

        JSONObject parameters = new JSONObject();
        parameters.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        parameters.put("store_type", RequestUtils.nullToEmpty(storeType));
        parameters.put("partner_code", RequestUtils.nullToEmpty(currentPartnerCode));
        parameters.put("partner_user_id", RequestUtils.nullToEmpty(currentPartnerUserId));
        parameters.put("new_partner_user_token", RequestUtils.nullToEmpty(newPartnerAccessToken));
        parameters.put("new_partner_code", RequestUtils.nullToEmpty(newPartnerCode));
        parameters.put("new_partner_user_id", RequestUtils.nullToEmpty(newPartnerUserId));
        parameters.put("params", params);
        parameters.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return parameters;
    }

    @Override
    protected void prepare() {
        // A successful login does not call the API here; it only sets STATUS_NEED_ACCESSTOKEN. A
        // failed login reports to the listener with null user id and email, and this task sets no
        // further status.
        try {
            newAccount.login(activity, new MocaaListener.LoginResultListener() {
                @Override
                public void onResult(MocaaAuthResult result, String userId, String displayName, String email) {
                    // An auth result code of 1 is treated as success, the same test
                    // CancelPartnerTask uses for logout.
                    if (result.getAuthResultCode() == 1) {
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        listener.onResult(MocaaApiResult.resultFromError(result.getAuthResultCode(), result.getErrorObject()), null, null);
                    }
                }
            });
        } catch (Exception e) {
            // Any exception thrown while starting the login is reported as SDK_INTERNAL_EXCEPTION
            // carrying the exception itself.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }

    @Override
    protected void callApi() {
        try {
            final String apiUrl = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.CHANGE_PARTNER);
            JSONObject mapiParams = buildBody();
            final String postParams = mapiParams.toString();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiUrl, getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            sender.request(conn, postParams, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpStatus, String responseBody, Exception error) {
                    //UNAUTHORIZED
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatus) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // All three fields are written before STATUS_CALLBACK is set, so they are
                        // in place when onCallback reads them.
                        ChangePartnerTask.this.httpStatus = httpStatus;
                        ChangePartnerTask.this.error = error;
                        ChangePartnerTask.this.responseBody = responseBody;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the body or opening the connection, for example a
            // JSONException, is reported as SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e), null, null);
        }
    }

    @Override
    protected void onHttpResult(int httpStatus, String responseBody, Exception error) {
        // Passes a raw HTTP result straight to the listener with no user id or email, and does
        // nothing when no listener is set.
        if (listener != null)
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, error), null, null);
    }

    @Override
    protected void onCallback() {
        final MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpStatus, responseBody, error);
        final MocaaSdkCore sdk = MocaaSDK.getSdk();
        // Success needs both the SDK-level result code and the server's return code to be
        // NO_ERROR; if either one differs, the failure branch runs.
        if (result.getResultCode() == MocaaError.NO_ERROR && result.getServerReturnCode() == MocaaError.NO_ERROR) {
            final String userId = newAccount.getUserId();
            final String email = newAccount.getEmail();
            final String displayName = newAccount.getDisplayName();
            // Adds the new partner's user id, email and display name to the server response under
            // thirdparty_user_info. A JSONException here is ignored, and the result is still
            // delivered.
            try {
                JSONObject response = result.getResponse();
                JSONObject jsonUserInfo = new JSONObject();
                jsonUserInfo.put("user_id", userId);
                jsonUserInfo.put("email", email);
                jsonUserInfo.put("display_name", displayName);
                response.put("thirdparty_user_info", jsonUserInfo);
                result.setResponse(response);
            } catch (JSONException e) {
            }
            // The new partner's auth type is saved as the last login type before the old account
            // is disconnected.
            sdk.getConfig().setLastLoginAuthType(newAccount.getAuthType()); //Save the last one
            // The old partner is disconnected whatever its disconnect result. Then the SDK
            // promotes the partner, and the listener gets the new user id and email.
            currentAccount.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult disconectResult) {
                    sdk.promotePartner();
                    listener.onResult(result, newAccount.getUserId(), newAccount.getEmail());
                }
            });
        } else {
            // On failure, the new partner's fresh login is undone by disconnecting it. The SDK
            // releases the partner, and the listener receives empty strings for user id and email.
            newAccount.disconnect(activity, new MocaaListener.DisconnectResultListener() {
                @Override
                public void onResult(MocaaAuthResult disconectResult) {
                    sdk.releasePartner();
                    listener.onResult(result, "", "");
                }
            });
        }

    }
}
