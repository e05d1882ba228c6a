/*
 * Converts between byte arrays and lowercase hexadecimal strings, two digits per byte.
 */
package com.valralio.security;

public class HexCodec {

    private static final String hex = "0123456789abcdef";

    public static byte[] convertBytes(final String hexData) {
        return convertBytes(hexData, 0);
    }

    public static byte[] convertBytes(final String hexData, final int offset) {
        byte[] rawData = null;

        // An odd trailing digit is dropped by integer division: "0a1f" with offset 0 gives 2
        // bytes, 0x0a and 0x1f, and fewer than two digits past offset yields null rather than an
        // empty array.
        final int rawDataLength = (hexData.length() - offset) / 2;
        if (rawDataLength > 0) {
            rawData = new byte[rawDataLength];

            for (int i = 0, j = offset; i < rawDataLength; ++i, j += 2) {
                int v = Character.digit(hexData.charAt(j), 16) << 4;
                v += Character.digit(hexData.charAt(j + 1), 16);
                rawData[i] = (byte) v;
            }
        }

        return rawData;
    }

    public static String toHexString(final byte[] block) {
        String hexData = null;

        // A null block yields null, an empty one an empty string.
        if (block != null) {
            final StringBuilder builder = new StringBuilder(block.length * 2);
            for (byte c : block) {
                // The mask is applied before the shift so a negative byte does not carry its sign:
                // -1 gives (0xff & 0xf0) >> 4 = 15, then 15 again for the low nibble, so "ff".
                builder.append(hex.charAt((c & 0xf0) >> 4))
                        .append(hex.charAt(c & 0x0f));
            }
            hexData = builder.toString();
        }

        return hexData;
    }

}
