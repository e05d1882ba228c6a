package com.welbelor.mocaa.client;

import android.text.TextUtils;

import com.welbelor.mocaa.Logger;

/**
 * Type class for commination with 3rd party service.
 */
public enum LoginProviderType {
    NULL("", ""),
    WELBELOR("WELBELOR", "PTN001"),
    NAVER("NAVER", "PTN003"),
    GOOGLE("GOOGLE", "PTN004"),
    FACEBOOK("FACEBOOK", "PTN002"),
    KAKAO("KAKAO", "PTN006"),
    TWITTER("TWITTER", "PTN005"),
    WELBELOR_CBT("WELBELOR_CBT", "PTN000"),
    WELBELOR_GLOBAL("WELBELOR_GLOBAL", "PTN008"),
    GUEST("GUEST", "PTN007"),
    /**
     * For communicate with Play game services.
     */
    GOOGLE_PLAY_GAME_SERVICES("GOOGLE_PLAY_GAME_SERVICES", "PTN010");

    private String mLoginTypeKeyName;
    private String mLoginTypeCodeName;

    /**
     * Constructor
     */
    private LoginProviderType(String keyName, String codeName) {
        mLoginTypeKeyName = keyName;
        mLoginTypeCodeName = codeName;
    }

    /**
     * Parse a string into LoginProviderType
     * If it can't be parsed, "NULL" is returned
     *
     * @param loginTypeString LoginProviderType representation of a string
     * @return The corresponding LoginProviderType
     */
    public static LoginProviderType parse(String loginTypeString) {
        // Accepts either the key name or the code name of a type.
        LoginProviderType loginProviderType = NULL;

        if ("WELBELOR".equals(loginTypeString) || "PTN001".equals(loginTypeString)) {
            loginProviderType = WELBELOR;
        } else if ("NAVER".equals(loginTypeString) || "PTN003".equals(loginTypeString)) {
            loginProviderType = NAVER;
        } else if ("GOOGLE".equals(loginTypeString) || "PTN004".equals(loginTypeString)) {
            loginProviderType = GOOGLE;
        } else if ("FACEBOOK".equals(loginTypeString) || "PTN002".equals(loginTypeString)) {
            loginProviderType = FACEBOOK;
        } else if ("KAKAO".equals(loginTypeString) || "PTN006".equals(loginTypeString)) {
            loginProviderType = KAKAO;
        } else if ("TWITTER".equals(loginTypeString) || "PTN005".equals(loginTypeString)) {
            loginProviderType = TWITTER;
        } else if ("WELBELOR_GLOBAL".equals(loginTypeString) || "PTN008".equals(loginTypeString)) {
            loginProviderType = WELBELOR_GLOBAL;
        } else if ("GUEST".equals(loginTypeString) || "PTN007".equals(loginTypeString)) {
            loginProviderType = GUEST;
        } else if ("GOOGLE_PLAY_GAME_SERVICES".equals(loginTypeString) || "PTN010".equals(loginTypeString)) {
            // WELBELOR_CBT has no branch here, so its key and code both parse to NULL.
            loginProviderType = GOOGLE_PLAY_GAME_SERVICES;
        } else {
            // Empty input and the literal "NULL" map to NULL silently; other unknown strings are
            // logged first.
            if(!TextUtils.isEmpty(loginTypeString) && !loginTypeString.equals(NULL.toString())) {
                Logger.logError(Logger.ApiModule.MocaaAuth.toString(), "LoginProviderType.parse can't convert string : " + loginTypeString);
            }
            loginProviderType = NULL;
        }

        return loginProviderType;
    }

    /**
     * Get a Code name that matches a Provider type
     *
     * @return Code name(example: PTN001) of LoginProviderType
     */
    public String getLoginTypeCodeName() {
        return mLoginTypeCodeName;

    }

    /**
     * Get a Key name that matches a Provider type
     *
     * @return Key name(example: WELBELOR) of LoginProviderType
     */
    public String getLoginTypeKeyName() {
        return mLoginTypeKeyName;
    }
}
