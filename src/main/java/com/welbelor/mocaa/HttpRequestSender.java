/*
 * Sends a body over an HttpURLConnection the caller has already set up, on an AsyncTask background
 * thread, and reports the status code, response text and any exception to a ResultCallback on the
 * main thread. Outgoing text is encrypted and incoming text decrypted through CryptoUtils unless
 * ignoreBodyCrypto is true. The connection's address, method, headers and plain body are logged
 * before sending, and the received text after. The callback, code, body and last exception are
 * instance fields written by the background step and read in onPostExecute, so overlapping
 * requests on one instance share them.
 */
package com.welbelor.mocaa;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpRequestSender
{
    /**
     * Tag on every log line here, taken from the enum constant's name, so it reads "MocaaAPI".
     */
    private static final String logTag = Logger.ApiModule.MocaaAPI.toString();

    /**
     * Read each time a body is encrypted or decrypted, so a change takes effect for the next step
     * that checks it, even inside a request already running.
     */
    private boolean ignoreBodyCrypto = false;

    /**
     * Replaced by every request() call; notifyResult uses whichever callback was set last.
     */
    private ResultCallback resultCallback;
    /**
     * Not reset per request: if reading the code fails as well, the value from an earlier request
     * remains.
     */
    private int            responseCode;
    private String         responseBody;
    private Exception      lastException;

    public HttpRequestSender()
    {
    }
    
    private void notifyResult() {
        // The callback must be non-null; it gets a null body whenever the request failed before
        // any text was read.
        resultCallback.onRequestResult(responseCode, responseBody, lastException);
    }

    private void logReceivedData(String receivedData)
    {
        Map<String, String> logParams = new HashMap<String, String>();
        // A failed request reaches here with null, which is logged as the text "null".
        if (receivedData != null)
            logParams.put(">>>>>>>>>>>>>>>>>>>> ReceivedData", receivedData);
        else
            logParams.put(">>>>>>>>>>>>>>>>>>>> ReceivedData", "null");

        Logger.logDebug(logTag, logParams);
    }

    /**
     * Must run before the connection opens: HttpURLConnection rejects getRequestProperties once
     * connected, which is why request() calls this before getOutputStream.
     */
    private void logRequestData(HttpURLConnection connection, String body)
    {
        String address = connection.getURL().toString();
        String method = connection.getRequestMethod();
        Map<String, String> logParams = new HashMap<String, String>()
        {{
            put("ServerAddress", address);
            put("HttpMethod", method);
        }};

        // HEADER 로깅
        Map<String, List<String>> requestProperties = connection.getRequestProperties();
        // A header with values ["a", "b"] under key "Accept" is logged as "HttpProperty[Accept]"
        // with value "a,b".
        for (String key : requestProperties.keySet())
        {
            logParams.put("HttpProperty[" + key + "]", TextUtils.join(",", requestProperties.get(key)));
        }

        // BODY 로깅

        logParams.put(">>>>>>>>>>>>>>>>>>>> SendData", body);

        Logger.logDebug(logTag, logParams);
    }

    /**
     * Returns the UTF-8 bytes of either the plain body or the string CryptoUtils.encrypt produces
     * from it; the encrypted form is itself a string, so it is also sent as UTF-8 text.
     */
    private byte[] encryptBody(String body) throws UnsupportedEncodingException
    {
        byte[] bodyBytes;
        if (getIgnoreBodyCrypto())
        {
            Logger.logDebug(logTag, "Ignored Body Encrypt");
            bodyBytes = body.getBytes("utf-8");
        }
        else {
            Logger.logDebug(logTag, "Encrypt HttpBody");

            bodyBytes = CryptoUtils.encrypt(body).getBytes("utf-8");
        }

        return bodyBytes;
    }

    /**
     * Mirror of encryptBody for the joined response text; with crypto ignored the same string
     * comes back.
     */
    private String decryptBody(String body)
    {
        if (getIgnoreBodyCrypto())
        {
            Logger.logDebug(logTag, "Ignored Body Decrypt");
        }
        else
        {
            Logger.logDebug(logTag, "Decrypt HttpBody");
            body = CryptoUtils.decrypt(body);
        }

        return body;
    }

    public boolean getIgnoreBodyCrypto()
    {
        return ignoreBodyCrypto;
    }
    
    /**
     * Returns at once after starting the task; the outcome arrives only through the callback.
     */
    public void request(final HttpURLConnection connection, final String body, ResultCallback callback) {
        resultCallback = callback;
        // Cleared so a failure from an earlier request is not reported for this one.
        lastException = null;
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String receivedResponseData = null;
                    try {
                        logRequestData(connection, body);
                        // Opening the output stream connects the connection, so headers must be
                        // set before this call.
                        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                        outputStream.write(encryptBody(body));
                        outputStream.flush();
                        
                        // The code is read before the body because HttpURLConnection's
                        // getInputStream throws for error statuses such as 404 or 500, which sends
                        // control to the catch block.
                        responseCode = connection.getResponseCode();

                        InputStream inputStream = connection.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

                        StringBuilder responseData = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so a reply "ab\ncd" becomes "abcd" before it
                        // is decrypted.
                        while ((line = bufferedReader.readLine()) != null) {
                            responseData.append(line);
                        }

                        receivedResponseData = responseData.toString();
                        receivedResponseData = decryptBody(receivedResponseData);

                        // These closes are skipped when an exception is thrown earlier. In that
                        // case the connection is disconnected below, which releases them.
                        outputStream.close();
                        inputStream.close();
                        inputStreamReader.close();
                        bufferedReader.close();
                    } catch (Exception ex) {
                        // Any failure, including a decrypt or close error, lands here; the result
                        // stays null unless the failure came after the text was already decrypted.
                        lastException = ex;
                        try {
                            // Re-reads the status so the callback can see, for example, 500
                            // alongside the exception.
                            responseCode = connection.getResponseCode();
                            connection.disconnect();
                        } catch (Exception ex2) {

                        }
                    }
                    return receivedResponseData;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread after doInBackground returns.
                    logReceivedData(result);
                    responseBody = result;
                    notifyResult();
                }
            };
            task.execute();
        }
        catch (Exception ex) {
            // If creating or starting the task throws, only this field is set and no callback is
            // made.
            lastException = ex;
        }
    }

    public void setIgnoreBodyCrypto(boolean ignoreBodyCrypto)
    {
        this.ignoreBodyCrypto = ignoreBodyCrypto;
    }


    /**
     * On success ex is null; on failure responseBody is usually null and responseCode holds
     * whatever status could be read.
     */
    public interface ResultCallback {
        void onRequestResult(int responseCode, String responseBody, Exception ex);
    }

}
