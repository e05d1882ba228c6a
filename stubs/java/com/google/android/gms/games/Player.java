/*
 * Stand-in for Google Play Games services (com.google.android.gms.games), which no registry here
 * serves. Called members only; it keeps the signed-in player's achievements and scores in memory.
 */
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getName();
}
