/*
 * Logs a session with the device's service code, OS type, cached UUID, time zone, country and
 * language, and reports the outcome to an optional listener. Because it holds no Activity, the
 * body uses only lookups that need no context. callApi posts the JSON with the current access
 * token. The request callback expires the token on HTTP 401. Otherwise it stores code, body and
 * error for onCallback to wrap into a MocaaApiResult.
 */
package com.welbelor.mocaa;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class LogSessionApi extends ApiStateMachine {

    /**
     * Optional; every call to it in this class is preceded by a null check.
     */
    private MocaaListener.ApiListener listener;

    private int statusCode;
    private String responseBody;
    private Exception error;

    public LogSessionApi(MocaaListener.ApiListener listener) {
        this.listener = listener;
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
        String osType = MocaaDevice.getOSType();
        String timezone = MocaaDevice.getTimezone();
        String language = MocaaDevice.getLanguageCode();
        String country = MocaaDevice.getCountryCode();
        // Uses the cached UUID, since the class has no Activity to pass to getUUID.
        String uuid = MocaaDevice.getCachedUUID();

        // All six values go through nullToEmpty, so every key is present in the body even when a
        // lookup returns null.
        JSONObject params = new JSONObject();

        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("os_type", RequestUtils.nullToEmpty(osType));
        params.put("uuid", RequestUtils.nullToEmpty(uuid));
        params.put("time_zone", RequestUtils.nullToEmpty(timezone));
        params.put("country", RequestUtils.nullToEmpty(country));
        params.put("language", RequestUtils.nullToEmpty(language));

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            // The address comes from the SAPI variant of the URL builder, while the connection
            // still comes from the MAPI connection factory with the access token.
            final String apiAddress = MocaaApiUrls.getFullRestApiAddressSAPI(MocaaApiUrls.ApiPath.LOG_SESSION);
            String params = buildBody();
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // A 401 stores nothing and calls no listener here; only the token state
                        // and the status change.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // Written before setStatus so that onCallback reads this response's
                        // values.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Errors thrown before sending are reported with 100103 when a listener is set.
            if (listener != null) {
                listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
            }
        }
    }

    @Override
    protected void onCallback() {
        // Any non-401 response ends here; without a listener no result object is built.
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
            listener.onResult(result);
        }

    }
}
