/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Players {
    public String getCurrentPlayerId(GoogleApiClient client) {
        Player player = getCurrentPlayer(client);
        return player == null ? null : player.getPlayerId();
    }

    /** The player of the connected account: a stable id for it, and its local part as name. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        if (client.getAccount() == null) {
            return null;
        }
        final String accountName = client.getAccount().name;
        return new Player() {
            @Override
            public String getPlayerId() {
                return "g" + Long.toUnsignedString(UUID.nameUUIDFromBytes(accountName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits());
            }

            @Override
            public String getName() {
                return accountName.split("@")[0];
            }
        };
    }
}
