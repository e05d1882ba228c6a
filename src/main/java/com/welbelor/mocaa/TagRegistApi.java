/*
 * Registers a push tag for this device, together with the service code, UUID and client IP, and
 * reports the outcome to an optional listener. callApi builds the JSON body and sends it with the
 * current access token through HttpRequestSender. The request callback expires the token on HTTP
 * 401. Otherwise it saves code, body and error for onCallback to wrap into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class TagRegistApi extends ApiStateMachine {

    /**
     * Set once by the constructor; a null tag is sent as an empty string through nullToEmpty.
     */
    private final String tag;

    private Activity activity;

    private MocaaListener.ApiListener listener;


    private int statusCode;
    private String responseBody;
    private Exception error;

    public TagRegistApi(Activity activity, String tag, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.tag = tag;
    }

    @Override
    protected void onHttpResult(int httpResultCode, String httpResult, Exception httpError) {
        if (listener != null) {
            listener.onResult(MocaaApiResult.resultFromHttpResult(httpResultCode, httpResult, httpError));
        }
    }

    private String buildBody() throws JSONException {
        MocaaSdkCore mocaa = MocaaSDK.getSdk();
        ClientConfig config = mocaa.getConfig();

        String serviceCode = config.getServiceCode();
        String uuid = MocaaDevice.getUUID(activity);

        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject params = new JSONObject();
        // service_code and client_ip are put without nullToEmpty, so a null value drops that key
        // from the body, while uuid and tag are always present.
        params.put("service_code", serviceCode);
        params.put("uuid", RequestUtils.nullToEmpty(uuid));
        // pns_type is always the literal gcm.
        params.put("pns_type", "gcm");
        params.put("tag", RequestUtils.nullToEmpty(tag));
        params.put("client_ip", clientIp);

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.REGIST_TAG);
            String params = buildBody();
            // The access token is fetched when the request is built.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // A 401 stores nothing and calls no listener on this path; the status
                        // change decides what follows.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Set before setStatus so that onCallback reads this response's code, body
                        // and error.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Setup failures, including a JSONException from buildBody, are reported as
            // SDK_INTERNAL_EXCEPTION when a listener is set.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // Every non-401 response ends here; nothing is built when there is no listener.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
            listener.onResult(result);
        }
    }
}
