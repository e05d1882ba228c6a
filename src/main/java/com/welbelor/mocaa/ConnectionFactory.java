package com.welbelor.mocaa;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Makes the unconnected POST connections that HttpRequestSender writes to. Each has output on and
 * leaves the body to the sender.
 */
class ConnectionFactory {

    static String createUrlEncodeFormData(Map<String, String> params) {
        return UrlParamUtils.getQueryParameter(params);
    }

    /**
     * Nothing is sent until the body is written, so callers can still add headers to the result.
     */
    private static HttpURLConnection createPost(String url, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", contentType);
        return connection;
    }

    /**
     * The portal's and the platform's token calls: client id and secret travel in the form body.
     */
    static HttpsURLConnection createConnectionForOAuth(String url) throws IOException {
        // The cast throws ClassCastException for an http URL, so token calls must use https.
        HttpsURLConnection connection = (HttpsURLConnection) createPost(url, "application/x-www-form-urlencoded");
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    /**
     * A provider's resource call with the provider's own token.
     */
    static HttpURLConnection createConnectionForOAuthApi(String url, String accessToken) throws IOException {
        HttpURLConnection connection = createPost(url, "application/x-www-form-urlencoded");
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        return connection;
    }

    /**
     * A platform API call. The body is encrypted with a key made from the token and the device
     * UUID, so the UUID travels in a header, beside the headers that web views get.
     */
    static HttpURLConnection createConnectionForMAPIApi(String url, String accessToken) throws IOException {
        HttpURLConnection connection = createPost(url, "application/json; charset=utf-8");
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("X-WELBELOR-UUID", MocaaDevice.getCachedUUID());

        // Without a running SDK and its config, the two service headers are left out rather than
        // sent empty.
        MocaaSdkCore sdk = MocaaSDK.getSdk();
        if (sdk != null && sdk.getConfig() != null) {
            // Concatenating with "" sends a null code or store name as the text "null".
            connection.setRequestProperty("X-WELBELOR-ServiceCode", "" + sdk.getConfig().getServiceCode());
            connection.setRequestProperty("X-WELBELOR-StoreType", "" + sdk.getConfig().getStoreTypeName());
        }
        return connection;
    }

    /**
     * A call whose caller sets its own Authorization.
     */
    static HttpURLConnection createConnectionNonAuthApi(String url) throws IOException {
        return createPost(url, "application/x-www-form-urlencoded");
    }
}
