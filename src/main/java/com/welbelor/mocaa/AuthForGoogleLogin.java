/*
 * Signs a user in with Google through one GoogleApiClient, then fetches an OAuth2 access token for
 * the signed-in account. login stores the caller's activity and listener and connects the client.
 * onConnected launches the sign-in screen, and onActivityResult copies the account's id, email and
 * display name into the base class and starts a background token request. That request's
 * completion reports once to the stored listener and then clears the stored activity and listener.
 * Status follows the client's connection state, and logout and disconnect act only on a connected
 * client.
 */
package com.welbelor.mocaa;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.io.IOException;

public class AuthForGoogleLogin extends AuthBase implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes that tell onActivityResult whether a result comes from a connection-error
     * resolution or from the sign-in screen.
     */
    private static final int REQUEST_CODE_RESOLVE_ERR = 9620;
    private static final int REQUEST_SIGN_IN = 2920;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Empty until the first token fetch, then whatever that fetch returned, which is null when it
     * failed.
     */
    private String mAccessToken = "";

    /**
     * The listener and activity live only for one login: login sets them, and notifyLoginListener
     * clears them after reporting.
     */
    private MocaaListener.LoginResultListener mLastLoginRequestListener;
    private Activity mLastAccessActivity;
    /**
     * True while a resolution activity is open, so further onConnectionFailed calls start no
     * second one. It is reset when the REQUEST_CODE_RESOLVE_ERR result arrives or the resolution
     * intent cannot be sent.
     */
    private boolean mResolvingError;

    /**
     * Private, so the holder class below creates the only instance, tagged as the GOOGLE provider.
     */
    private AuthForGoogleLogin() {
        setAuthType(LoginProviderType.GOOGLE);
    }

    private void clearLoginHandlerInfo() {
        mLastAccessActivity = null;
        mLastLoginRequestListener = null;
    }

    // - Singleton
    public static AuthForGoogleLogin getInstance() {
        return Singleton.instance;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and exactly once.
     */
    private static class Singleton {
        private static final AuthForGoogleLogin instance = new AuthForGoogleLogin();
    }

    // - accessToken 받아오기
    private void notifyLoginListener(boolean success, int errorCode, Object innerRaisedException) {
        // On success the user fields set in onActivityResult are passed on. On failure the cause
        // may be an exception, a formatted string or null. Clearing afterwards happens even with
        // no listener, so later callbacks in the same login report nothing.
        if (mLastLoginRequestListener != null) {
            if (success) {
                mLastLoginRequestListener.onResult(MocaaAuthResult.resultFromSuccess(), getUserId(), getEmail(), getDisplayName());
            } else {
                mLastLoginRequestListener.onResult(MocaaAuthResult.resultFromError(errorCode, innerRaisedException), null, null, null);
            }
        }
        clearLoginHandlerInfo();
    }

    /**
     * GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so it runs
     * in doInBackground and the outcome is handled in onPostExecute on the main thread.
     */
    private void requestAccessToken(final Activity context) {
        new AsyncTask<Void, Void, String>() {

            // The outcome is judged by this field being null, not by the token: any caught
            // exception makes the login fail.
            private Exception innerRaisedException;

            @Override
            protected String doInBackground(Void... params) {
                String accessToken = null;
                try {
                    // The account is rebuilt from the email stored by onActivityResult, so
                    // setEmail must run before this task starts.
                    Account account = new Account(getEmail(), GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                    accessToken = GoogleAuthUtil.getToken(context, account, "oauth2:profile");
                } catch (IOException e) {
                    Logger.logError(TAG, e.toString());
                    innerRaisedException = e;
                } catch (UserRecoverableAuthException e) {
                    Logger.logError(TAG, e.toString());
                    innerRaisedException = e;
                } catch (GoogleAuthException e) {
                    Logger.logError(TAG, e.toString());
                    innerRaisedException = e;
                } catch (Exception e) {
                    Logger.logError(TAG, e.getLocalizedMessage());
                    innerRaisedException = e;
                }
                return accessToken;
            }

            @Override
            protected void onPostExecute(String accessToken) {
                Logger.logDebug(TAG, "Google Sign In Access token retrieved:" + (accessToken != null));

                // Assigned on failure too, so getToken returns null rather than the empty string
                // after a failed fetch.
                mAccessToken = accessToken;
                if (innerRaisedException == null) {
                    notifyLoginListener(true, 0, null);
                } else {
                    notifyLoginListener(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, innerRaisedException);
                }
            }

        }.execute();
    }

    // - Override
    @Override
    public String getPartnerCode() {
        return "PTN004";
    }

    @Override
    public String getToken(Context context) {
        return mAccessToken;
    }

    @Override
    public void initialize(Activity activity) {
        super.initialize(activity);
        // No client exists before the first login, so this leaves the status at Initialized.
        updateStatus(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);

        if (REQUEST_CODE_RESOLVE_ERR == requestCode) {
            // The resolution has ended, whatever its result, so a later connection failure may
            // start a new one.
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.connect();
                }
            } else {
                // The user backed out of the resolution, so the login ends as cancelled.
                notifyLoginListener(false, MocaaError.SDK_3RDPARTY_AUTH_CANCEL, null);
            }
        } else if (REQUEST_SIGN_IN == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acct = result.getSignInAccount();
                    // Stored before the token request because requestAccessToken builds its
                    // account from getEmail.
                    setUserId(acct.getId());
                    setEmail(acct.getEmail());
                    setDisplayName(acct.getDisplayName());
                    // The listener is told only when the token task finishes, not here. Both calls
                    // use the activity stored by login.
                    requestAccessToken(mLastAccessActivity);
                    updateStatus(mLastAccessActivity);
                } else {
                    notifyLoginListener(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, null);
                }
            } else {
                notifyLoginListener(false, MocaaError.SDK_3RDPARTY_AUTH_CANCEL, null);
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // login disconnects a connected client and updates the status first, so a fresh login
            // arrives here as Initialized and shows the sign-in screen.
            if (getStatus() != AuthStatus.Authenticated) {
                if (mGoogleApiClient != null) {
                    Intent i = null;
                    i = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                    // The result returns through onActivityResult with REQUEST_SIGN_IN. Any
                    // exception here is only logged, and the listener is not notified.
                    mLastAccessActivity.startActivityForResult(i, REQUEST_SIGN_IN);
                }
            }
        } catch (Exception ex) {
            Logger.logError(TAG, ex);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (mResolvingError) {
            // Already attempting to resolve an error.
        } else if (result.hasResolution()) {
            try {
                mResolvingError = true;
                // Its result returns through onActivityResult with REQUEST_CODE_RESOLVE_ERR, which
                // reconnects on RESULT_OK.
                result.startResolutionForResult(mLastAccessActivity, REQUEST_CODE_RESOLVE_ERR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mResolvingError = false;
                mGoogleApiClient.connect();
            }
        } else {
            // With no resolution, the cause is a string such as "ErrorCode:7".
            notifyLoginListener(false, MocaaError.SDK_3RDPARTY_AUTH_FAILED, String.format("ErrorCode:%d", result.getErrorCode()));
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void release() {
        super.release();

        // Dropping the client makes the next login build a new one. The status then falls back to
        // Initialized.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = null;
        }
        updateStatus(null);
    }

    @Override
    public void updateStatus(Activity activity) {
        // Authenticated reflects only that the client is connected, not that sign-in or the token
        // fetch finished.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                setStatus(AuthStatus.Authenticated);
            } else {
                setStatus(AuthStatus.Initialized);
            }
        } else {
            setStatus(AuthStatus.Initialized);
        }
    }

    // - MOCAA Interface
    @Override
    public void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener) {
        // Without a connected client the listener fails at once. After a successful revoke the
        // client stays connected, so updateStatus keeps the connection-based status.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Result>() {
                @Override
                public void onResult(Result result) {
                    if (!result.getStatus().isSuccess()) {
                        listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
                        return;
                    }
                    clearUserInfo();
                    updateStatus(activity);
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
            });
        } else {
            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
        }
    }

    @Override
    public void login(Activity activity, final MocaaListener.LoginResultListener listener) {
        // Any earlier login's listener is dropped without being notified.
        mLastLoginRequestListener = null;
        mLastAccessActivity = null;

        // The client is built once and reused across logins until release. It is built on the
        // application context, so it holds no activity.
        if (mGoogleApiClient == null) {
            // 각 데이터들은 GoogleSignInOptions 호출시 default로 설정된 항목
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
            mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mLastAccessActivity = activity;
        mLastLoginRequestListener = listener;
        // A client that is still connected calls no onConnected again, so it connects anew.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
            updateStatus(activity);
        }
        // Connecting leads to onConnected, which opens sign-in, or to onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void logout(final Activity activity, final MocaaListener.LogoutResultListener listener) {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Result>() {
                @Override
                public void onResult(Result result) {
                    if (!result.getStatus().isSuccess()) {
                        listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
                        return;
                    }
                    // Disconnecting before updateStatus makes the status Initialized.
                    mGoogleApiClient.disconnect();
                    clearUserInfo();
                    updateStatus(activity);
                    listener.onResult(MocaaAuthResult.resultFromSuccess());
                }
            });
        } else {
            // Signing out needs a connected client, so without one the listener gets a failure at
            // once.
            listener.onResult(MocaaAuthResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_FAILED));
        }
    }
}
