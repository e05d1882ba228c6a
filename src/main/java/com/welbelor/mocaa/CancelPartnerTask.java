/*
 * Ends the session with a linked third-party partner account. prepare logs the account out through
 * its AuthBase handler, tells the SDK core to release the partner, and reports the outcome to the
 * caller's CancelPartnerListener. On both paths the partner is released before the listener is
 * called.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

class CancelPartnerTask extends ApiStateMachine {
    private Activity activity;
    private AuthBase accountHandler;
    private MocaaListener.CancelPartnerListener listener;

    public CancelPartnerTask(Activity activity, AuthBase accountHandler, MocaaListener.CancelPartnerListener listener) {
        this.activity = activity;
        this.accountHandler = accountHandler;
        this.listener = listener;
    }

    @Override
    protected void prepare() {
        final MocaaSdkCore sdk = MocaaSDK.getSdk();
        // With no handler there is nothing to log out, so the partner is released at once and
        // SDK_3RDPARTY_AUTH_NOT_AVAILABLE is reported.
        if (accountHandler == null) {
            sdk.releasePartner();
            listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
        } else {
            accountHandler.logout(activity, new MocaaListener.LogoutResultListener() {
                @Override
                public void onResult(MocaaAuthResult logoutResult) {
                    sdk.releasePartner();
                    // An auth result code of 1 counts as a successful logout; any other code is
                    // passed on together with the handler's error object.
                    if (logoutResult.getAuthResultCode() == 1) {
                        listener.onResult(MocaaResult.Success);
                    } else {
                        listener.onResult(MocaaResult.resultFromError(logoutResult.getAuthResultCode(), logoutResult.getErrorObject()));
                    }
                }
            });
        }
    }
}
