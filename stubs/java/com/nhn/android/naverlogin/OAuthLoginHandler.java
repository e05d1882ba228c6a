/*
 * Stand-in for Naver's login SDK (com.nhn.android.naverlogin), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity (action
 * com.nhn.android.naverlogin.LOGIN); the caller delivers that screen's result as the user would,
 * through onLoginScreenResult.
 */
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void run(boolean success);
}
