/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity whose result (a user id,
 * name and email, or a cancel) the caller delivers as the user would; the Graph calls answer
 * from the signed-in token.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new com.facebook.login.LoginManager.LoginCallbackManager();
        }
    }
}
