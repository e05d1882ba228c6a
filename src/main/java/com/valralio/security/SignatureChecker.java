package com.valralio.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts a uid when any package under that uid has a signing-certificate hash equal to one of the
 * trusted hashes.
 */
public class SignatureChecker implements CallerValidator {
    private final Context context;
    private final List<String> trustedHashes;

    // Remembers the last uid that passed the signature check.
    private boolean validated = false;
    /**
     * Only one uid is remembered, so a different uid that passes replaces the previous one.
     */
    private int cachedUid = -1;

    public SignatureChecker(Context context, List<String> hashList) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not affect checks.
        this.trustedHashes = new ArrayList<>(hashList);
    }

    private boolean isCachedUid(int uid) {
        return validated && (cachedUid == uid);
    }

    private void cacheUid(int uid) {
        validated = true;
        cachedUid = uid;
    }

    @Override
    public boolean isValid(int uid) {
        // A hit skips the package manager lookup entirely.
        if (isCachedUid(uid)) {
            return true;
        }

        final List<String> pkgNames = PackageSignatures.getPackagename(this.context, uid);
        for (String name : pkgNames) {
            final List<String> pkgHashes = PackageSignatures.getKeyHash(this.context, name);
            for (String target : pkgHashes) {
                for (String trust : trustedHashes) {
                    if (trust.equals(target)) {
                        cacheUid(uid);
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
