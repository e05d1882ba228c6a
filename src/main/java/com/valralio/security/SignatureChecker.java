package com.valralio.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accepts a uid when any package under that uid has a signing-certificate hash equal to one of the
 * trusted hashes.
 */
public class SignatureChecker implements CallerValidator {
    private final Context context;
    private final List<String> trustedHashes;

    // Remembers the last uid that passed the signature check, and the package that passed it.
    private boolean validated = false;
    /**
     * Only one uid is remembered, so a different uid that passes replaces the previous one.
     */
    private int cachedUid = -1;
    private String cachedPackage = null;

    public SignatureChecker(Context context, List<String> hashList) {
        this.context = context;
        // The list is copied, so later changes to the caller's list do not affect checks.
        this.trustedHashes = new ArrayList<>(hashList);
    }

    private boolean isCachedUid(int uid) {
        // A uid is reused once its package is uninstalled, so the package that passed must still
        // stand under it with a trusted hash.
        return validated && (cachedUid == uid)
                && PackageSignatures.getPackagename(this.context, uid).contains(cachedPackage)
                && !Collections.disjoint(PackageSignatures.getKeyHash(this.context, cachedPackage), trustedHashes);
    }

    private void cacheUid(int uid, String pkgName) {
        validated = true;
        cachedUid = uid;
        cachedPackage = pkgName;
    }

    @Override
    public boolean isValid(int uid) {
        // A hit rechecks only the package that passed.
        if (isCachedUid(uid)) {
            return true;
        }

        final List<String> pkgNames = PackageSignatures.getPackagename(this.context, uid);
        for (String name : pkgNames) {
            final List<String> pkgHashes = PackageSignatures.getKeyHash(this.context, name);
            for (String target : pkgHashes) {
                for (String trust : trustedHashes) {
                    if (trust.equals(target)) {
                        cacheUid(uid, name);
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
