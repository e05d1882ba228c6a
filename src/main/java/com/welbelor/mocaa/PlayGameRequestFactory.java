package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * API 요청 팩토리
 *
 */
public class PlayGameRequestFactory {
    /**
     * All tokens, IDs and the user name are passed to the task unchanged and in this order, with
     * no null checks here. A new task is created on every call.
     */
    public static GooglePlaySignInTask makePlayGameSignInRequest(Activity mainActivity,
                                                                 String googlePlayAccessToken,
                                                                 String serverAccessToken,
                                                                 String authCode,
                                                                 String googlePlayId,
                                                                 String userName,
                                                                 MocaaListener.ApiListener listener) {
        return new GooglePlaySignInTask(mainActivity, googlePlayAccessToken, serverAccessToken, authCode, googlePlayId, userName, listener);
    }

    /**
     * The token, player ID and user token are handed to the sign-out task as given. Constructing
     * it sends nothing until the caller runs the task.
     */
    public static GooglePlaySignOutApi makePlayGameSignOutRequest(Activity mainActivity,
                                                                  String googlePlayAccessToken,
                                                                  String playerId,
                                                                  String userToken,
                                                                  MocaaListener.ApiListener listener) {
        return new GooglePlaySignOutApi(mainActivity, googlePlayAccessToken, playerId, userToken, listener);
    }
}
