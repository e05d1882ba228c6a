package com.welbelor.mocaa.jobfallback;

/**
 * Exception class for unsupported Android lower than SDK 26
 */
public class AndroidVersionException extends Exception {
    /**
     * Raised where a feature needs API level 26 or higher.
     */
    public AndroidVersionException() {
        super("Android Version < 26");
    }
}
