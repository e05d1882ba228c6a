package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * API 요청 팩토리
 *
 */
public class PlayGameRequestFactory {
    /**
     * The ids, token and auth code are passed to the task unchanged and in this order, with no
     * null checks here. A new task is created on every call.
     */
    public static GooglePlaySignInTask makePlayGameSignInRequest(Activity mainActivity,
                                                                 String appId,
                                                                 String partnerUserId,
                                                                 String partnerUserToken,
                                                                 String playerId,
                                                                 String authCode,
                                                                 MocaaListener.ApiListener listener) {
        return new GooglePlaySignInTask(mainActivity, appId, partnerUserId, partnerUserToken, playerId, authCode, listener);
    }

    /**
     * The app id, partner user id and player id are handed to the sign-out task as given.
     * Constructing it sends nothing until the caller runs the task.
     */
    public static GooglePlaySignOutApi makePlayGameSignOutRequest(Activity mainActivity,
                                                                  String appId,
                                                                  String partnerUserId,
                                                                  String playerId,
                                                                  MocaaListener.ApiListener listener) {
        return new GooglePlaySignOutApi(mainActivity, appId, partnerUserId, playerId, listener);
    }
}
