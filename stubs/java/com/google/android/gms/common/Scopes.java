/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry here serves.
 * Called members only; it does the work from what it is given, on this device.
 */
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String GAMES = "https://www.googleapis.com/auth/games";
}
