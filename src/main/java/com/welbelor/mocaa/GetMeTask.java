/*
 * Calls the ME endpoint for one game account and, on success, extends the JSON response with the
 * partner accounts logged in locally. The request path matches the other ApiStateMachine tasks.
 * callApi sends the service code, account number and client IP with the current access token; a
 * 401 expires the token and moves to STATUS_NEED_ACCESSTOKEN, and any other reply is saved and
 * handed to onCallback through STATUS_CALLBACK. onCallback rewrites the response only when the SDK
 * result code is NO_ERROR and the server return code is 1; otherwise the result passes through
 * unchanged.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetMeTask extends ApiStateMachine {
    /**
     * Sent as game_account_no; the default 0 is always overwritten by the constructor.
     */
    private int gameAccountNo = 0;
    /**
     * Used for the client IP lookup in buildBody and to fetch the multi-login list in onCallback.
     */
    private Activity activity;
    private MocaaListener.ApiListener listener = null;

    private int httpStatusCode;
    private String responseBody;
    private Exception exception;

    /**
     *  Constructor
     * @param activity Activity for multi-auth
     * @param gameAccountNo int 계정러번호
     * @param listener Results of me API useCase
     */
    public GetMeTask(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.gameAccountNo = gameAccountNo;
    }

    /**
     *  Convert parameters to json format.
     * @return json format with service_code, game_account_no, params, client_ip
     * @throws JSONException
     */
    private String buildBody() throws JSONException {
        String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        // Put as a JSON number, not a string.
        jsonParam.put("game_account_no", gameAccountNo);
        jsonParam.put("params", "");
        jsonParam.put("client_ip", RequestUtils.nullToEmpty(clientIp));
        return jsonParam.toString();
    }

    @Override
    protected void onHttpResult(int httpStatusCode, String responseBody, Exception exceptionIfError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, exceptionIfError));
        }
    }

    @Override
    protected void callApi() {
        try {
            String urlString = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.ME);
            String jsonStr = buildBody();

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            sender.request(conn, jsonStr, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpStatusCode, String responseBody, Exception exceptionIfError) {
                    // On 401 the listener is not called; the token is expired and the status asks
                    // for a new access token.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These are saved before STATUS_CALLBACK is set, because onCallback reads
                        // them rather than taking parameters.
                        GetMeTask.this.httpStatusCode = httpStatusCode;
                        GetMeTask.this.responseBody = responseBody;
                        GetMeTask.this.exception = exceptionIfError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
    }

    /**
     * 로그인 정보 요청 결과에 파트너, 파트너 유저 정보를 배열로 변환
     */
    @Override
    protected void onCallback() {
        MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, exception);

        // Both checks must hold. An HTTP success whose server code is not 1 is delivered
        // untouched, without add_partner_user_info.
        if (apiResult.getResultCode() == MocaaError.NO_ERROR &&
                apiResult.getServerReturnCode() == 0x1) {
            JSONObject response = apiResult.getResponse();
            ClientConfig config = MocaaSDK.getSdk().getConfig();
            try {
                // With multi-auth, the server's single partner_type is dropped and replaced by one
                // entry per provider in the local multi-login list; for example, two logged-in
                // providers give a two-element add_partner_user_info array.
                if (config.getAllowMultiAuth() == true) {
                    response.remove("partner_type");

                    JSONArray myPartnerArray = new JSONArray();
                    Vector<AuthBase> multiLogin = config.getMultiLogin(activity);

                    // An empty list skips the loop but still puts an empty array, so the key is
                    // present either way.
                    if (!multiLogin.isEmpty()) {
                        for (AuthBase authProvider : multiLogin) {
                            JSONObject partner = new JSONObject();
                            // putOpt does nothing when the value is null, so a provider without an
                            // email simply has no email field in its entry.
                            partner.putOpt("type", changeMAPIAuth(authProvider.getAuthType()));
                            partner.putOpt("user_id", authProvider.getUserId());
                            partner.putOpt("email", authProvider.getEmail());
                            partner.putOpt("display_name", authProvider.getDisplayName());

                            myPartnerArray.put(partner);
                        }
                    }

                    response.put("add_partner_user_info", myPartnerArray);

                } else {
                    // Without multi-auth, partner_type is kept and add_partner_user_info is always
                    // an empty array, so callers see the same key in both modes.
                    JSONArray myPartnerArray = new JSONArray();

                    response.put("add_partner_user_info", myPartnerArray);
                }
            } catch (JSONException e) {

            }
            // The response object is edited in place and set back on the result before the
            // listener is notified.
            apiResult.setResponse(response);

            listener.onResult(apiResult);
        } else {
            listener.onResult(apiResult);
        }
    }
}
