package com.valralio.crypto;

import android.util.Base64;

public final class Base64Util {
    private Base64Util() {
    }

    public static byte[] decode(byte[] data) {
        // Throws IllegalArgumentException on bad input, which the callers in CryptoFactory catch.
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Standard Base64; without line separators the result is one line, which keeps it free of
     * HybridCrypto's "!" separator as well.
     */
    public static String encodeToString(byte[] data, boolean lineSeparator) {
        return Base64.encodeToString(data, lineSeparator ? Base64.DEFAULT : Base64.NO_WRAP);
    }
}
