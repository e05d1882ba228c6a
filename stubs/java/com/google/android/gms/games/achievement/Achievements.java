/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each player's achievements, made as the game first touches them: unlock makes a standard one,
 * increment an incremental one of TOTAL_STEPS steps that unlocks when they are reached.
 */
public class Achievements {
    /**
     * One fixed total for every incremental achievement, where the real service uses each
     * achievement's own total as set in the Play Console.
     */
    public static final int TOTAL_STEPS = 100;

    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();

        void release();
    }

    private final Map<String, Map<String, State>> players = new LinkedHashMap<>();

    private static class State implements Achievement {
        final String id;
        final Player player;
        int type;
        int state = STATE_REVEALED;
        int steps;
        long updated;

        State(String id, Player player, int type) {
            this.id = id;
            this.player = player;
            this.type = type;
        }

        public String getAchievementId() { return id; }
        /**
         * Name, description, images and XP are placeholders here, while the real service returns
         * those set for the achievement in the Play Console.
         */
        public String getName() { return id; }
        public String getDescription() { return ""; }
        public Player getPlayer() { return player; }
        public Uri getRevealedImageUri() { return null; }
        public Uri getUnlockedImageUri() { return null; }
        public long getXpValue() { return 0; }
        public int getType() { return type; }
        public int getState() { return state; }
        public int getCurrentSteps() { return steps; }
        public int getTotalSteps() { return type == TYPE_INCREMENTAL ? TOTAL_STEPS : 0; }
        public long getLastUpdatedTimestamp() { return updated; }
    }

    private State achievement(GoogleApiClient client, String id, int type) {
        Player player = Games.Players.getCurrentPlayer(client);
        if (player == null) {
            return null;
        }
        Map<String, State> states = players.get(player.getPlayerId());
        if (states == null) {
            states = new LinkedHashMap<>();
            players.put(player.getPlayerId(), states);
        }
        State state = states.get(id);
        if (state == null) {
            state = new State(id, player, type);
            states.put(id, state);
        }
        state.updated = System.currentTimeMillis();
        return state;
    }

    /**
     * forceReload is ignored, and only achievements this player has already unlocked or
     * incremented are listed, where the real load lists every achievement the game defines.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        Player player = Games.Players.getCurrentPlayer(client);
        final Status status = player == null ? new Status(4, "SIGN_IN_REQUIRED") : Status.RESULT_SUCCESS;
        final List<Achievement> list = new ArrayList<>();
        if (player != null && players.containsKey(player.getPlayerId())) {
            list.addAll(players.get(player.getPlayerId()).values());
        }
        final AchievementBuffer buffer = new AchievementBuffer(list);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public AchievementBuffer getAchievements() { return buffer; }
            public void release() { buffer.release(); }
            public Status getStatus() { return status; }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        State state = achievement(client, id, Achievement.TYPE_INCREMENTAL);
        if (state != null && state.type == Achievement.TYPE_INCREMENTAL) {
            state.steps = Math.min(TOTAL_STEPS, state.steps + numSteps);
            if (state.steps == TOTAL_STEPS) {
                state.state = Achievement.STATE_UNLOCKED;
            }
        }
    }

    public void unlock(GoogleApiClient client, String id) {
        State state = achievement(client, id, Achievement.TYPE_STANDARD);
        if (state != null) {
            state.state = Achievement.STATE_UNLOCKED;
            state.steps = state.getTotalSteps();
        }
    }
}
