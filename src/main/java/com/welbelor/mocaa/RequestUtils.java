/*
 * Maps a null string to "" and returns any other value unchanged.
 */
package com.welbelor.mocaa;

class RequestUtils {
    static String nullToEmpty(String value) {
        return (value == null) ? "" : value;
    }
}
