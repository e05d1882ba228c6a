/*
 * Reads package facts from PackageManager: the SHA1 hex digest of each signing certificate of a
 * package, and the packages registered under a uid.
 */
package com.valralio.security;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PackageSignatures {

    /**
     * Returns one lowercase hex SHA1 per signature; an unknown package name throws inside
     * getPackageInfo before any hash is added, so the list comes back empty.
     */
    public static List<String> getKeyHash(final Context context, final String pkgName) {
        final List<String> hashList = new ArrayList<>();

        try {
            final PackageManager pkgMgr = context.getPackageManager();
            final PackageInfo pkgInfo = pkgMgr.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);

            for (Signature sig : pkgInfo.signatures) {
                // A fresh digest per signature, so no state carries over from the previous
                // certificate.
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(sig.toByteArray());
                hashList.add(HexCodec.toHexString(digest.digest()));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashList;
    }

    /**
     * Several packages can share one uid, and all of them are returned. A uid with no package
     * yields an empty list.
     */
    public static List<String> getPackagename(final Context context, final int uid) {
        final String[] pkgNames = context.getPackageManager().getPackagesForUid(uid);
        // Arrays.asList gives a fixed-size list backed by the array, so callers must not add or
        // remove elements.
        return pkgNames == null ? new ArrayList<String>() : Arrays.asList(pkgNames);
    }

}
