package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

/**
 * Outcome of a login provider's step (sign-in, logout, disconnect). Code 1 means success; every
 * other code may carry an error object.
 */
public class MocaaAuthResult {
	private int mAuthResultCode;
	private Object mErrorObject;

	private MocaaAuthResult(int authResultCode, Object errorObject) {
		mAuthResultCode = authResultCode;
		mErrorObject = errorObject;
	}

	/**
	 * Success carries no error object, so getErrorObject returns null for it.
	 */
	public static MocaaAuthResult resultFromSuccess() {
		return new MocaaAuthResult(MocaaError.NO_ERROR, null);
	}

	public static MocaaAuthResult resultFromErrorCode(int authResultCode) {
		return resultFromError(authResultCode, null);
	}

	/**
	 * Nothing ties the code to the object. NO_ERROR with an object still reads as success.
	 */
	public static MocaaAuthResult resultFromError(int authResultCode, Object errorObject) {
		return new MocaaAuthResult(authResultCode, errorObject);
	}

	public int getAuthResultCode() {
		return mAuthResultCode;
	}

	public Object getErrorObject() {
		return mErrorObject;
	}
}
