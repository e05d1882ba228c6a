/*
 * Holds an int result code and an optional error object. Success means the code equals
 * MocaaError.NO_ERROR, and the shared Success instance holds that code with no error.
 * getErrorDescription, toJSON and toResultDescription each render the error object differently.
 */
package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of an SDK call that has no server response. Result code 1 means success; every other
 * code may carry an error object. An exception gives -1.
 */
public class MocaaResult {
	/**
	 * One instance is shared by every caller; its fields are protected and not final, so
	 * subclasses must leave them unchanged on it.
	 */
	public static final MocaaResult Success = new MocaaResult(MocaaError.NO_ERROR, null);

	protected int mResultCode;
	protected Object mErrorObject;

	protected MocaaResult(int resultCode, Object errorObject) {
		mResultCode = resultCode;
		mErrorObject = errorObject;
	}

	public static MocaaResult resultFromErrorCode(int errorCode) {
		return resultFromError(errorCode, null);
	}

	public static MocaaResult resultFromError(int errorCode, Object errorObject) {
		return new MocaaResult(errorCode, errorObject);
	}

	public static MocaaResult resultFromException(Exception exception) {
		return new MocaaResult(MocaaError.SDK_INTERNAL_ERROR, exception);
	}

	public boolean isSuccess() {
		return MocaaError.NO_ERROR == mResultCode;
	}

	public int getResultCode() {
		return mResultCode;
	}

	/**
	 * An exception yields its localized message, which may itself be null. Any other object gives
	 * its toString, and no error gives an empty string.
	 */
	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		}

		if (mErrorObject instanceof Exception) {
			return ((Exception) mErrorObject).getLocalizedMessage();
		}

		return mErrorObject.toString();
	}

	/**
	 * Unlike getErrorDescription, an exception shows here through toString, class name included.
	 * If put throws, the result is null, so callers must allow for that.
	 */
	public JSONObject toJSON() {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("ResultCode", mResultCode);
			json.put("ErrorDescription", mErrorObject != null ? mErrorObject.toString() : "");
		} catch (JSONException jsonExe) {
			json = null;
		}

		return json;
	}

	/**
	 * For example, code 5 with no error object gives ResultCode:5 and a newline; an error object
	 * adds an <Error> line followed by its text.
	 */
	public String toResultDescription() {
		StringBuilder sb = new StringBuilder(256);
		sb.append(String.format("ResultCode:%d", mResultCode));
		sb.append("\n");

		if (mErrorObject != null) {
			sb.append("<Error>\n");
			sb.append(mErrorObject.toString());
		}

		return sb.toString();
	}
}
