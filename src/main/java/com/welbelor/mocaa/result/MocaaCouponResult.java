/*
 * Specializes the shared result base for coupon requests by adding the server's JSON reply. The
 * factories produce three cases: an error code alone, a successful reply with NO_ERROR, or an
 * exception mapped to SDK_INTERNAL_ERROR with no reply.
 */
package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaCouponResult extends MocaaResult {

	private final JSONObject mCouponResultJson;

	public static MocaaCouponResult resultFromErrorCode(int errorCode) {
		MocaaCouponResult mocaaCouponResult = new MocaaCouponResult(errorCode, null, null);

		return mocaaCouponResult;
	}

	public static MocaaCouponResult resultFromJSONObject(JSONObject jsonObject) {
		MocaaCouponResult mocaaCouponResult = new MocaaCouponResult(MocaaError.NO_ERROR, null, jsonObject);

		return mocaaCouponResult;
	}

	public static MocaaCouponResult resultFromException(Exception exception) {
		MocaaCouponResult mocaaCouponResult = new MocaaCouponResult(MocaaError.SDK_INTERNAL_ERROR, exception, null);
		return mocaaCouponResult;
	}

	protected MocaaCouponResult(int couponResultCode, Object errorObject, JSONObject couponResultJson) {
		super(couponResultCode, errorObject);

		mCouponResultJson = couponResultJson;
	}

	public JSONObject getResponse() {
		return mCouponResultJson;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = null;

		try {
			json = new JSONObject();

			json.put("ResultCode", getResultCode());
			json.put("ErrorDescription", getErrorDescription());
			// When no reply is stored, org.json's put with a null value removes the key, so the
			// output then has no Response entry at all.
			json.put("Response", mCouponResultJson);
		} catch (JSONException jsonExe) {
			json = null;
		}

		return json;
	}

	@Override
	public String toResultDescription() {
		StringBuilder sb = new StringBuilder(256);
		sb.append(String.format("ResultCode:%d", mResultCode));
		sb.append("\n");

		if (mErrorObject != null) {
			sb.append("<Error>\n");
			sb.append(mErrorObject.toString());
		}

		// The newline is added whether or not an error was printed, so a result without an error
		// reads "ResultCode:x" followed by a blank line.
		sb.append("\n");

		if (mCouponResultJson != null) {
			sb.append("<Response>\n");
			// Unlike the pretty-printed output in the other result classes, the reply is printed
			// compact on one line.
			sb.append(mCouponResultJson.toString());
		}

		return sb.toString();
	}
}
