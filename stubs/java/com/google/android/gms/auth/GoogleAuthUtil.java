/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry here serves.
 * Called members only; it does the work from what it is given, on this device.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    /**
     * An OAuth token for a Google account on this device, kept by AccountManager per scope; an
     * account the device doesn't have is refused.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        // Unlike Play services, this also runs on the main thread.
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            token = "ya29." + UUID.randomUUID();
            accountManager.setAuthToken(account, scope, token);
        }
        return token;
    }
}
