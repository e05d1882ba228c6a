/*
 * Stand-in for Google Play services (com.google.android.gms), which no registry here serves.
 * Called members only; it does the work from what it is given, on this device.
 */
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** An account's id is stable for its email; its display name is the email's local part. */
public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getId() {
        // Play services' ids are numeric, not UUIDs.
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return email.split("@")[0];
    }
}
