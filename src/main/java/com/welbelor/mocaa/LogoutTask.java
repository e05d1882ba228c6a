/*
 * Logs the user out of the server and of the local auth providers, ending with one MocaaApiResult
 * on the listener. When multi-auth is off, prepare first logs out the primary auth and moves to
 * STATUS_NEED_ACCESSTOKEN only on auth result code 1; when it is on, prepare moves there at once.
 * callApi then posts the logout body with the access token, handles a 401 like the other tasks,
 * and saves any other reply for onCallback. onCallback resets SDK login state. In multi-auth mode
 * it either logs out every provider in turn or only the one passed to the constructor, and
 * is_remain_auth reports whether another provider is still logged in.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class LogoutTask extends ApiStateMachine {
    private int gameAccountNo = 0;
    /**
     * Null when the three-argument constructor is used; onCallback then logs out all multi-login
     * providers instead of a single one.
     */
    private AuthBase authProvider;
    private Activity activity;
    private MocaaListener.ApiListener listener = null;

    private int httpStatusCode;
    private String responseBody;
    private Exception exception;

    /**
     * Constructor
     * @param activity Activity for multi-auth
     * @param gameAccountNo GameAccountNo
     * @param authProvider AuthBase to Logout
     * @param listener Results of Logout API useCase
     */
    public LogoutTask(Activity activity, int gameAccountNo, AuthBase authProvider, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.gameAccountNo = gameAccountNo;
        this.authProvider = authProvider;

    }

    /**
     * Constructor
     * @param activity Activity for multi-auth
     * @param gameAccountNo GameAccountNo
     * @param listener Results of Logout API useCase
     */
    public LogoutTask(Activity activity, int gameAccountNo, MocaaListener.ApiListener listener) {
        this.activity = activity;
        this.listener = listener;

        this.gameAccountNo = gameAccountNo;
    }

    /**
     * Logout remain auth
     * @param activity Activity
     * @param providers Vector of AuthBase to Logout
     * @param index Index of Vector
     * @param listener Results of Logout API useCase
     */
    private void logoutFrom(final Activity activity, final Vector<AuthBase> providers, int index, final MocaaListener.LogoutResultListener listener) {
        // Recursion ends once index passes the last element, so an empty vector reports success at
        // once. Each provider's logout starts only from the previous one's callback, so logouts
        // run one after another, and a provider's failure result does not stop the chain.
        if (index > providers.size() - 1) {
            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            providers.get(index).logout(this.activity, new MocaaListener.LogoutResultListener() {
                // Copies index into the anonymous listener, so ++j passes index+1 to the next
                // step; for example, with three providers the calls go 0, 1, 2, and then index 3
                // fires the final success.
                int j = index;

                @Override
                public void onResult(MocaaAuthResult result) {
                    logoutFrom(activity, providers, ++j, listener);
                }
            });
        }
    }

    /**
     * Convert parameters to json format
     * @return Converting JSONObject to String
     * @throws JSONException
     */
    private String buildBody() throws JSONException {
        ClientConfig config = MocaaSDK.getSdk().getConfig();
        String serviceCode = config.getServiceCode();
        int nGameAccountNo = this.gameAccountNo;
        String clientIp = MocaaDevice.getClientIp(activity);

        String storeType = config.getStoreTypeName();

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        jsonParam.put("store_type", RequestUtils.nullToEmpty(storeType));
        // This body carries both store_type and game_account_no, with params always an empty
        // string.
        jsonParam.put("game_account_no", nGameAccountNo);
        jsonParam.put("params", "");
        jsonParam.put("client_ip", RequestUtils.nullToEmpty(clientIp));
        return jsonParam.toString();
    }

    @Override
    protected void prepare() {
       try {
            MocaaSdkCore sdk = MocaaSDK.getSdk();

            // Single-auth mode logs out the primary provider before the server call. The state
            // machine moves on only when that logout reports code 1; otherwise its error code and
            // object go to the listener and no logout request is sent.
            if (sdk.getConfig().getAllowMultiAuth() == false) {
                sdk.getPrimaryAuth().logout(activity, new MocaaListener.LogoutResultListener() {
                    @Override
                    public void onResult(MocaaAuthResult result) {
                        if (result.getAuthResultCode() == 1) {
                            setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                        } else {
                            MocaaApiResult apiResult = MocaaApiResult.resultFromError(result.getAuthResultCode(), result.getErrorObject());
                            listener.onResult(apiResult);
                        }
                    }
                });
            } else {
                // In multi-auth mode, provider logouts wait until onCallback, after the server has
                // replied.
                setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
            }
        } catch (Exception e) {
            listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
        }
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
            String urlString = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.LOGOUT);
            String jsonStr = buildBody();

            HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
            HttpRequestSender sender = new HttpRequestSender();
            sender.request(conn, jsonStr, new HttpRequestSender.ResultCallback() {
                @Override
                public void onRequestResult(int httpStatusCode, String responseBody, Exception exceptionIfError) {

                    // On 401 the reply is discarded, the token is expired, and the status asks for
                    // a new access token.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        LogoutTask.this.httpStatusCode = httpStatusCode;
                        LogoutTask.this.responseBody = responseBody;
                        LogoutTask.this.exception = exceptionIfError;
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
        // The server result is built here, but its code is not checked; the local logout below
        // runs whatever the server returned.
        final MocaaApiResult apiResult = MocaaApiResult.resultFromHttpResult(httpStatusCode, responseBody, exception);
        final MocaaSdkCore sdk = MocaaSDK.getSdk();

        // Single-auth: the provider was already logged out in prepare, so only the SDK login state
        // is reset here.
        if (sdk.getConfig().getAllowMultiAuth() == false) {
            sdk.resetLogin();

            listener.onResult(apiResult);
        } else {
            final Vector<AuthBase> multiLogin = sdk.getConfig().getMultiLogin(activity);
            // Multi-auth with no logged-in providers is reported as SDK_3RDPARTY_AUTH_EXCEPTION,
            // and the server result is not delivered.
            if (multiLogin.size() < 1) {
                listener.onResult(MocaaApiResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION));
            } else {
                if (authProvider == null) {
                    // Logout from all 3rd party auth
                    logoutFrom(activity, multiLogin, 0, new MocaaListener.LogoutResultListener() {
                        @Override
                        public void onResult(MocaaAuthResult result) {
                            // Runs after the last provider in the chain and clears the stored
                            // list, login state and pending auth before the server result is
                            // delivered.
                            sdk.getConfig().clearMultiLogin();
                            sdk.resetLogin();
                            sdk.setPendingAuth(null);

                            listener.onResult(apiResult);
                        }
                    });
                } else {
                    // Only Logout from selected auth
                    authProvider.logout(activity, new MocaaListener.LogoutResultListener() {
                        @Override
                        public void onResult(MocaaAuthResult result) {
                            // remove auth from vector & reset then move to remain auth
                            int index = 0;
                            for (AuthBase item : sdk.getConfig().getMultiLogin(activity)) {
                                if (item.getAuthType() == authProvider.getAuthType()) {
                                    multiLogin.remove(index);
                                    sdk.getConfig().setMultiLogin(multiLogin);
                                    break;
                                }

                                index++;
                            }

                            // check remain auth
                            if (multiLogin.size() < 1) {
                                sdk.resetLogin();

                                sdk.setPendingAuth(null);

                                try {
                                    JSONObject responseVirtual = apiResult.getResponse();
                                    // is_remain_auth is added to the server's own response object,
                                    // so the caller reads it next to the server fields.
                                    responseVirtual.put("is_remain_auth", false);
                                    apiResult.setResponse(responseVirtual);
                                } catch (JSONException e) {

                                }

                                listener.onResult(apiResult);
                            } else {
                                // Otherwise the last remaining entry becomes the primary auth and
                                // the last-login type; for example, for [A, B, C], logging out B
                                // leaves [A, C] and makes C primary.
                                AuthBase remainAuth = multiLogin.get(multiLogin.size() - 1);
                                sdk.setPrimaryAuth(remainAuth);
                                sdk.getConfig().setLastLoginAuthType(remainAuth.getAuthType());

                                try {
                                    JSONObject responseVirtual = apiResult.getResponse();
                                    responseVirtual.put("is_remain_auth", true);
                                    apiResult.setResponse(responseVirtual);
                                } catch (JSONException e) {

                                }

                                listener.onResult(apiResult);
                            }
                        }
                    });
                }
            }
        }
    }
}
