/*
 * Requests the product list for the current billing store and reports the server's reply to the
 * listener. buildBody reads the store type from the billing manager, not from the client config.
 * It adds the service code, language, country and client IP, and nests the device UUID in an inner
 * params object. callApi sends the body with the current access token. The request callback
 * expires the token on HTTP 401; otherwise it stores the response for onCallback to convert into a
 * MocaaApiResult.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class ProductListApi extends ApiStateMachine {


    /**
     * Used for the UUID and client-IP lookups in buildBody.
     */
    private Activity activity;

    private MocaaListener.ApiListener listener;


    private int statusCode;
    private String responseBody;
    private Exception error;

    public ProductListApi(Activity activity, MocaaListener.ApiListener listener) {
        this.activity = activity;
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
        BillingStoreManager storeManager = mocaa.getBillingManager();


        String serviceCode = config.getServiceCode();
        // If getCurrentStore returns null, this line throws. callApi catches the exception and
        // reports it as SDK_INTERNAL_EXCEPTION.
        String storeType = storeManager.getCurrentStore().getStoreType();

        String language = MocaaDevice.getLanguageCode();
        String country = MocaaDevice.getCountryCode();

        String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject deviceInfo = new JSONObject();
        // The UUID is sent inside its own object under the params key, for example
        // "params":{"uuid":"abc"}.
        deviceInfo.put("uuid", RequestUtils.nullToEmpty(MocaaDevice.getUUID(activity)));

        JSONObject params = new JSONObject();

        params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        params.put("store_type", RequestUtils.nullToEmpty(storeType));
        params.put("language", RequestUtils.nullToEmpty(language));
        params.put("country", RequestUtils.nullToEmpty(country));
        params.put("params", deviceInfo);
        params.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return params.toString();
    }

    @Override
    protected void callApi() {

        try {
            final String apiAddress = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.PRODUCT);
            String params = buildBody();
            // The access token is read when the request is built.
            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(apiAddress, getTokenManager().getAccessToken());
            new HttpRequestSender().request(conn, params, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpResultCode, String httpResult, Exception httpError) {
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResultCode) {
                        // the access token has expired
                        getTokenManager().expiredAccessToken();
                        // The 401 response body and error are dropped; the status change alone
                        // decides what follows.
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // The fields are set before setStatus so that onCallback sees this
                        // response.
                        statusCode = httpResultCode;
                        responseBody = httpResult;
                        error = httpError;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
                }
            });
        } catch (Exception error) {
            // Any setup exception, including a JSONException from buildBody, becomes
            // SDK_INTERNAL_EXCEPTION.
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, error));
        }
    }

    @Override
    protected void onCallback() {
        // Built from the fields that the request callback stored for a non-401 response.
        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, error);
        listener.onResult(result);
    }
}
