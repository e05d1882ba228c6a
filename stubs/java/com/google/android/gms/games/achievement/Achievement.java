/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;

    String getAchievementId();

    String getName();

    String getDescription();

    Player getPlayer();

    Uri getRevealedImageUri();

    Uri getUnlockedImageUri();

    long getXpValue();

    int getType();

    int getState();

    int getCurrentSteps();

    int getTotalSteps();

    long getLastUpdatedTimestamp();
}
