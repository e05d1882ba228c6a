/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private final Map<String, Long> bestScores = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", leaderboardId);
    }

    /** Keeps the player's best score on each board. */
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        String key = Games.Players.getCurrentPlayerId(client) + "/" + leaderboardId;
        Long best = bestScores.get(key);
        if (best == null || score > best) {
            bestScores.put(key, score);
        }
    }

    /** The best score a player has on a board, or null. */
    public Long getBestScore(String playerId, String leaderboardId) {
        return bestScores.get(playerId + "/" + leaderboardId);
    }
}
