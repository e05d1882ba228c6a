/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry here serves.
 * Called members only; it does the work from what it is given, on this device.
 */
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
