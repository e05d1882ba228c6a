/*
 * Stand-in for the Facebook SDK (com.facebook:facebook-login), a sign-in service that is not
 * rebuilt here. Called members only. Its login screen is an activity whose result (a user id,
 * name and email, or a cancel) the caller delivers as the user would; the Graph calls answer
 * from the signed-in token.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
