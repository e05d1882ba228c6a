/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.UUID;

public final class Games {
    public static final Api<?> API = new Api<Void>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope(Scopes.GAMES);
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Players Players = new Players();

    public interface GetServerAuthCodeResult extends Result {
        String getCode();
    }

    /** The game's id from the manifest's meta-data, as Play Games reads it. */
    public static String getAppId(GoogleApiClient client) {
        try {
            ApplicationInfo info = client.getContext().getPackageManager()
                    .getApplicationInfo(client.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Object appId = info.metaData == null ? null : info.metaData.get("com.google.android.gms.games.APP_ID");
            return appId == null ? "" : appId.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        if (client.getAccount() == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getAccount().name;
    }

    /** A one-time code for the game's server, given only to a connected player and a server client id. */
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        final boolean granted = client.getAccount() != null && serverClientId != null && !serverClientId.isEmpty();
        // The code is a random local value, whereas the real call asks Google's servers for a
        // one-time code that the game's server can exchange for tokens.
        final String code = granted ? "4/" + UUID.randomUUID() : null;
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult() {
            @Override
            public String getCode() {
                return code;
            }

            @Override
            public Status getStatus() {
                return granted ? Status.RESULT_SUCCESS : new Status(4, "SIGN_IN_REQUIRED");
            }
        });
    }

    /**
     * Only reports a status and leaves the client's account as it was, whereas the real call signs
     * the player out of Games.
     */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(client.getAccount() != null ? Status.RESULT_SUCCESS : new Status(4, "SIGN_IN_REQUIRED"));
    }
}
