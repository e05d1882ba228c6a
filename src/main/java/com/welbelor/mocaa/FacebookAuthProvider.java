/*
 * Wires the Facebook login library into the AuthBase provider model. initialize creates the
 * CallbackManager and sets the status from the current Facebook access token. login registers a
 * result callback, then either reuses a valid token or opens the read-permission login dialog,
 * whose result only arrives once the host forwards onActivityResult. A successful login then runs
 * two chained Graph requests: the profile first, then the business-scoped ids, which fill the user
 * fields kept in AuthBase and the businessIds list before the listener hears success. initialize
 * must run before login, because the callback manager that login registers against is created
 * there.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuthProvider extends AuthBase {
    /**
     * Created in initialize; login registers its callback on it and onActivityResult feeds
     * activity results into it, so it stays null until initialize runs.
     */
    private CallbackManager callbackManager;
    /**
     * Rebuilt by each successful fetchBusinessIds from the ids_for_business response and dropped
     * on release.
     */
    private ArrayList<String> businessIds;

    FacebookAuthProvider() {
    }

    @Override
    public String getPartnerCode() {
        return "PTN002";
    }

    /**
     * Creates the callback manager before updateStatus, so a provider that has only been
     * initialized can already receive activity results.
     */
    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);

        setAuthType(LoginProviderType.FACEBOOK);

        callbackManager = CallbackManager.Factory.create();

        updateStatus(activity);
    }

    @Override
    public void updateStatus(Activity activity) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            setStatus(AuthStatus.Initialized);
        } else if (accessToken.isExpired()) {
            setStatus(AuthStatus.Expired);
        } else {
            setStatus(AuthStatus.Authenticated);
        }
    }

    @Override
    public boolean canDisconnect()
    {
        return true;
    }

    @Override
    public void disconnect(Activity activity, MocaaListener.DisconnectResultListener listener)
    {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();

            // User info is cleared before the status is recomputed; logOut has already removed the
            // token, so the status becomes Initialized.
            clearUserInfo();

            updateStatus(activity);

            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "Session Already closed"));
        }
    }

    @Override
    public void logout(Activity activity, MocaaListener.LogoutResultListener listener) {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();

            clearUserInfo();

            updateStatus(activity);

            listener.onResult(MocaaAuthResult.resultFromSuccess());
        } else {
            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, "Session Already closed"));
        }
    }

    @Override
    public String getToken(Context context) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.getToken();
        } else {
            return "";
        }
    }

    @Override
    public void setupParams(JSONObject params) {

    }

    @Override
    public void release()
    {
        super.release();
        businessIds = null;
    }

    @Override
    public void login(final Activity activity, final MocaaListener.LoginResultListener listener)
    {
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        fetchMeProfile(activity, loginResult.getAccessToken(), listener);
                    }

                    @Override
                    public void onCancel() {
                        listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_CANCEL), null, null, null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The exception is logged, then mapped: a canceled-operation exception is
                        // reported as a cancel, and any other exception as an auth failure.
                        Logger.logError(TAG, exception.getLocalizedMessage());

                        if (exception instanceof FacebookOperationCanceledException) {
                            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_CANCEL, exception), null, null, null);
                        } else {
                            listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, exception), null, null, null);
                        }
                    }
                });

        // An expired token is logged out first, so the re-read below returns null and the flow
        // moves on to a fresh login or the persist-login check.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null && accessToken.isExpired()) {
            LoginManager.getInstance().logOut();
        }

        final AccessToken currentToken = AccessToken.getCurrentAccessToken();

        // A still-valid token skips the dialog and goes straight to the profile fetch.
        if (currentToken != null) {
            fetchMeProfile(activity, currentToken, listener);

        } else if (getPersistLogin() && currentToken == null) {
            // With persist login set and no usable token, the dialog is not shown and the caller
            // gets a not-available error instead.
            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE), null, null, null);

        } else {
            // Starts the dialog with the email and public_profile read permissions; its outcome
            // comes back through onActivityResult into the callback registered above.
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email", "public_profile"));
        }
    }

    /**
     * Requests the id, email and name fields for the token's user. A parsed object stores them
     * through the AuthBase setters and chains to fetchBusinessIds. A null object logs out and
     * reports an auth failure. optString yields "" for a missing field, so an email that was not
     * granted is stored as "".
     */
    private void fetchMeProfile(final Activity activity, final AccessToken token, final MocaaListener.LoginResultListener listener) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, GraphResponse response) {
                        if (object != null) {
                            setUserId(object.optString("id"));
                            setEmail(object.optString("email"));
                            setDisplayName(object.optString("name"));
                            fetchBusinessIds(activity, token, listener);
                        } else {
                            LoginManager.getInstance().logOut();
                            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED), null, null, null);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, email, name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void fetchBusinessIds(final Activity activity, final AccessToken token, final MocaaListener.LoginResultListener listener) {
        // Parses the raw response's data array and collects each entry's id, then replaces the
        // user id with the comma-joined list: ids "11" and "22" give "11,22". The status is then
        // recomputed and success is reported with that id plus the email and name stored by
        // fetchMeProfile. A missing data or id key throws JSONException and is reported as an auth
        // failure, and a Graph error is reported the same way.
        GraphRequest request = GraphRequest.newGraphPathRequest(token, "/me/ids_for_business", new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                final FacebookRequestError error  = response.getError();
                if (error == null) {

                    try {
                        JSONObject rs = new JSONObject(response.getRawResponse());

                        JSONArray data = rs.getJSONArray("data");

                        // A new list each time, so ids from an earlier login never carry over.
                        businessIds = new ArrayList<String>();

                        int n = data.length();
                        for (int i = 0; i < n; ++i) {
                            JSONObject bid = data.getJSONObject(i);
                            final String id = bid.getString("id");

                            businessIds.add(id);
                        }

                        // An empty data array leaves the list empty, and the user id becomes "".
                        setUserId(TextUtils.join(",", businessIds));
                        updateStatus(activity);

                        listener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());

                    } catch (JSONException e) {
                        listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, e), null, null, null);
                    }
                } else {
                    listener.onResult(MocaaAuthResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_FAILED, error), null, null, null);
                }
            }
        });

        request.setHttpMethod(HttpMethod.GET);
        request.executeAsync();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The null check covers activity results that arrive before initialize has created the
        // manager.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
