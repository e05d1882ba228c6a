/*
 * Wraps the outcome of one server API call: an SDK result code, the parsed JSON reply on success,
 * and an error object describing a failure. Instances come only from the static factories, with
 * resultFromHttpResult turning a raw HTTP exchange into one of several codes. Callers then check
 * isSuccess, read getResponse or getServerReturnCode, and use toJSON or toResultDescription for
 * reporting.
 */
package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaApiResult {
	private Object mErrorObject;
	private int mApiResultCode;
	private JSONObject mServerResponse;

	private MocaaApiResult(int apiResultCode, JSONObject response,
			Object errorObject) {
		mApiResultCode = apiResultCode;
		mServerResponse = response;
		mErrorObject = errorObject;
	}

	public static MocaaApiResult resultFromError(int mocaaApiError,
			Object errorObject) {
		MocaaApiResult mocaaApiResult = new MocaaApiResult(mocaaApiError, null,
				errorObject);
		return mocaaApiResult;
	}

	public static MocaaApiResult resultFromErrorCode(int mocaaApiError) {
		return resultFromError(mocaaApiError, null);
	}

	/**
	 * The checks run in order: a transport exception wins over any status, and a non-200 status is
	 * reported before the body is parsed, so a body is parsed only for HTTP 200. For example,
	 * status 404 with no exception yields SDK_INVALID_HTTPSTATUS with the boxed 404 as the error
	 * object.
	 */
	public static MocaaApiResult resultFromHttpResult(int httpResponseCode,
			String httpResultString, Exception errorObject) {
		MocaaApiResult mocaaApiResult = null;

		if (errorObject != null) {
			mocaaApiResult = new MocaaApiResult(
					MocaaError.SDK_NETWORK_ERROR, null, errorObject);
		} else if (HttpURLConnection.HTTP_OK != httpResponseCode) {
			mocaaApiResult = new MocaaApiResult(
					MocaaError.SDK_INVALID_HTTPSTATUS, null,
					httpResponseCode);
		} else {
			try {
				JSONObject jsonResult = new JSONObject(httpResultString);
				mocaaApiResult = new MocaaApiResult(MocaaError.NO_ERROR,
						jsonResult, null);
			} catch (JSONException jsonExe) {
				// The unparsable body text is kept as the error object, so getErrorDescription
				// returns it verbatim.
				mocaaApiResult = new MocaaApiResult(
						MocaaError.SDK_PARSE_ERROR, null,
						httpResultString);
			} catch (Exception e) {
				mocaaApiResult = new MocaaApiResult(
						MocaaError.SDK_INTERNAL_EXCEPTION, null,
						e);
			}
		}

		return mocaaApiResult;
	}

	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		}

		if (mErrorObject instanceof Exception) {
			Exception e = (Exception) mErrorObject;
			// An exception reports its localized message, which can be null even though the error
			// object is set.
			return e.getLocalizedMessage();
		}

		return mErrorObject.toString();
	}

	public JSONObject getResponse() {
		return mServerResponse;
	}

	public int getResultCode() {
		return mApiResultCode;
	}

	public int getServerReturnCode() {
		// optInt yields 0 when return_code is missing or not numeric, the same value as when there
		// is no response at all.
		return mServerResponse != null ? mServerResponse.optInt("return_code")
				: 0;
	}

	public boolean isSuccess() {
		return MocaaError.NO_ERROR == mApiResultCode;
	}

	public void setResponse(JSONObject response) {
		this.mServerResponse = response;
	}

	public JSONObject toJSON() {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("ResultCode", mApiResultCode);

			if (mServerResponse != null) {
				json.put("Response", mServerResponse);
			} else {
				json.put("Response", "");
			}

			if (mErrorObject != null) {
				json.put("ErrorDescription", mErrorObject.toString());
			} else {
				json.put("ErrorDescription", "");
			}
		} catch (JSONException jsonExe) {
			json = null;
		}

		return json;
	}

	public String toResultDescription() {
		StringBuilder sb = new StringBuilder(256);
		sb.append(String.format("ResultCode:%d", mApiResultCode));
		sb.append("\n");

		if (MocaaError.NO_ERROR == mApiResultCode && mServerResponse != null) {
			sb.append("<Response>\n");

			try {
				sb.append(mServerResponse.toString(2));
			} catch (JSONException e) {
			}

			sb.append("\n");
		}

		if (mErrorObject != null) {
			sb.append("<Error>\n");
			sb.append(mErrorObject.toString());
		}

		return sb.toString();
	}
}
