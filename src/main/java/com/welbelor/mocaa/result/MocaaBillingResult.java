/*
 * Holds the outcome of one in-app purchase attempt: product, transaction and developer payload
 * identifiers, an SDK result code, the store's own error code, and either parsed purchase data on
 * success or an error object on failure. The static factories pick the code: success builders set
 * NO_ERROR unless the purchase text fails to parse, store failures set SDK_BILLING_STORE_ERROR
 * with the store code, and other errors carry a caller-chosen code with store code 0. No factory
 * sets price or store data; they are filled in afterwards through their setters. toJSON writes the
 * keys that parseJsonForSuccessResult reads back.
 */
package com.welbelor.mocaa.result;

import android.text.TextUtils;

import com.welbelor.mocaa.Logger;
import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaBillingResult {
	/**
	 * These key names are shared by toJSON and parseJsonForSuccessResult, so renaming one changes
	 * the serialized format that both sides rely on.
	 */
	public static final String kJSON_KEY_RESULT_CODE = "result_code";
	public static final String kJSON_KEY_STORE_ERROR_CODE = "store_error_code";
	public static final String kJSON_KEY_ERROR_DESCRIPTION = "error_description";

	public static final String kJSON_KEY_PURCHASE_DATA = "purchase_data";
	public static final String kJSON_KEY_STORE_DATA = "store_data";
	public static final String kJSON_KEY_TRANSACTIONID = "transaction_id";
	public static final String kJSON_KEY_PRODUCTID = "product_id";
	public static final String kJSON_KEY_DEVELOPERPAYLOAD = "developer_payload";
	protected static final String kJSON_KEY_NAVER_INAPP_JSONTEXT = "jsontext";
	protected static final String kJSON_KEY_NAVER_INAPP_SIGNATURE = "signature";

	private final int mBillingResultCode;
	private final String mProductId;
	private final String mTransactionId;
	private String mDeveloperPayload;
	private final JSONObject mPurchaseData;
	private Object mStoreData;
	private final Object mErrorObject;
	private final int mStoreErrorCode;

	private long mPriceAmount;

	/**
	 * Rebuilds a successful result from JSON text. Missing keys become empty strings via
	 * optString, and a missing purchase_data object becomes null, while any result_code in the
	 * text is ignored. Text that is not a JSON object makes it return null rather than an error
	 * result.
	 */
	public static MocaaBillingResult parseJsonForSuccessResult(String jsonText) {
		MocaaBillingResult retValue = null;

		try {
			JSONObject json = new JSONObject(jsonText);
			String productId = json.optString(kJSON_KEY_PRODUCTID);
			String transactionId = json.optString(kJSON_KEY_TRANSACTIONID);
			String developerPayload = json.optString(kJSON_KEY_DEVELOPERPAYLOAD);

			JSONObject purchaseData = json.optJSONObject(kJSON_KEY_PURCHASE_DATA);
			json.optJSONObject(kJSON_KEY_STORE_DATA);

			retValue = resultSuccessFromPurchaseData(productId, transactionId, developerPayload, purchaseData);

		} catch (JSONException jsonExe) {
		}

		return retValue;
	}

	public static MocaaBillingResult resultFromError(String productId, String transactionId,
			String developerPayload, int mocaaBillingError, Object errorObject) {
		MocaaBillingResult mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
				developerPayload, mocaaBillingError, null, errorObject, 0);

		return mocaaBillingResult;
	}

	public static MocaaBillingResult resultFromErrorCode(String productId, String transactionId,
			String developerPayload, int mocaaBillingError) {
		return resultFromError(productId, transactionId, developerPayload, mocaaBillingError, null);
	}

	/**
	 * Both store-error factories fix the SDK code to SDK_BILLING_STORE_ERROR, and the store's own
	 * code travels separately in mStoreErrorCode.
	 */
	public static MocaaBillingResult resultFromStoreError(String productId, String transactionId,
			String developerPayload, int storeErrorCode, Object storeErrorObject) {
		MocaaBillingResult mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
				developerPayload, MocaaError.SDK_BILLING_STORE_ERROR, null, storeErrorObject,
				storeErrorCode);

		return mocaaBillingResult;
	}

	public static MocaaBillingResult resultFromStoreErrorCode(String productId,
			String transactionId, String developerPayload, int storeErrorCode) {
		MocaaBillingResult mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
				developerPayload, MocaaError.SDK_BILLING_STORE_ERROR, null, null, storeErrorCode);

		return mocaaBillingResult;
	}

	public static MocaaBillingResult resultSuccessFromPurchaseData(String productId,
			String transactionId, String developerPayload, JSONObject purchaseData) {
		MocaaBillingResult mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
				developerPayload, MocaaError.NO_ERROR, purchaseData, null, 0);

		return mocaaBillingResult;
	}

	/**
	 * If the purchase text is not a JSON object, the identifiers are kept but the code becomes
	 * SDK_PARSE_ERROR with no error object, so getErrorDescription then returns an empty string.
	 */
	public static MocaaBillingResult resultSuccessFromPurchaseText(String productId,
			String transactionId, String developerPayload, String purchaseData) {
		MocaaBillingResult mocaaBillingResult = null;

		try {
			JSONObject purchaseDataJson = new JSONObject(purchaseData);
			mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
					developerPayload, MocaaError.NO_ERROR, purchaseDataJson, null, 0);
		} catch (JSONException jsonExe) {
			mocaaBillingResult = new MocaaBillingResult(productId, transactionId,
					developerPayload, MocaaError.SDK_PARSE_ERROR, null, null, 0);
		}

		return mocaaBillingResult;
	}

	private MocaaBillingResult(String productId, String transactionId, String developerPayload,
			int resultCode, JSONObject purchaseData, Object errorObject, int storeErrorCode) {
		mProductId = productId;
		mTransactionId = transactionId;
		mDeveloperPayload = developerPayload;
		mBillingResultCode = resultCode;
		mPurchaseData = purchaseData;
		mErrorObject = errorObject;
		mStoreErrorCode = storeErrorCode;
	}

	/**
	 * Maps null to the empty string so toJSON writes the three identifiers as strings instead of
	 * nulls.
	 */
	private String toSafeString(String value) {
		return (value == null) ? "" : value;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * An exception yields its localized message, which may be null; any other object, such as a
	 * store error object, gives its toString.
	 */
	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		}

		if (mErrorObject instanceof Exception) {
			Exception e = (Exception) mErrorObject;
			return e.getLocalizedMessage();
		}

		return mErrorObject.toString();
	}

	public long getPriceAmount() {
		return mPriceAmount;
	}

	public String getProductId() {
		return mProductId;
	}

	public JSONObject getPurchaseData() {
		return mPurchaseData;
	}

	public int getResultCode() {
		return mBillingResultCode;
	}

	public Object getStoreData() {
		return mStoreData;
	}

	public int getStoreErrorCode() {
		return mStoreErrorCode;
	}

	public String getTransactionId() {
		return mTransactionId;
	}

	public boolean isSuccess() {
		return MocaaError.NO_ERROR == mBillingResultCode;
	}

	public void setPriceAmount(long price) {
		mPriceAmount = price;
	}

	public void setStoreData(Object storeData) {
		this.mStoreData = storeData;
	}

	/**
	 * 결제 결과를 JSON 객체로 변환해서 리턴 합니다.
	 * 
	 * @return 결제 결과에 대한 정보가 들어있는 JSON 객체
	 */
	public JSONObject toJSON() {
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put(kJSON_KEY_RESULT_CODE, mBillingResultCode);
			json.put(kJSON_KEY_STORE_ERROR_CODE, mStoreErrorCode);
			json.put(kJSON_KEY_PRODUCTID, toSafeString(mProductId));
			json.put(kJSON_KEY_TRANSACTIONID, toSafeString(mTransactionId));
			json.put(kJSON_KEY_DEVELOPERPAYLOAD, toSafeString(mDeveloperPayload));

			// Missing purchase data is written as JSONObject.NULL so the key stays present, unlike
			// put with a plain null, which would drop the key.
			if (mPurchaseData != null) {
				json.put(kJSON_KEY_PURCHASE_DATA, mPurchaseData);
			} else {
				json.put(kJSON_KEY_PURCHASE_DATA, JSONObject.NULL);
			}

			// This uses toString of the error object, so for an exception the text includes the
			// class name, unlike getErrorDescription.
			if (mErrorObject != null) {
				json.put(kJSON_KEY_ERROR_DESCRIPTION, mErrorObject.toString());
			} else {
				json.put(kJSON_KEY_ERROR_DESCRIPTION, "");
			}

			json.put(kJSON_KEY_STORE_DATA, JSONObject.NULL);

		} catch (JSONException jsonExe) {
			Logger.logError(Logger.ApiModule.MocaaBilling.toString(),
					jsonExe.getLocalizedMessage());
			json = null;
		}

		return json;
	}

	public String toResultDescription() {
		StringBuilder sb = new StringBuilder(256);
		sb.append(String.format("ResultCode:%d", mBillingResultCode));
		sb.append("\n");

		// Each identifier line appears only when it is non-empty; TextUtils.isEmpty treats null
		// and "" alike.
		if (!TextUtils.isEmpty(mProductId)) {
			sb.append("ProductId:" + mProductId);
			sb.append("\n");
		}

		if (!TextUtils.isEmpty(mTransactionId)) {
			sb.append("TransactionId:" + mTransactionId);
			sb.append("\n");

		}

		if (!TextUtils.isEmpty(mDeveloperPayload)) {
			sb.append("DeveloperPayload:" + mDeveloperPayload);
			sb.append("\n");
		}

		if (mErrorObject != null) {
			sb.append("<Error>\n");
			sb.append(mErrorObject.toString());
			sb.append("\n");
		}

		// Zero is what the non-store factories set, so the store code line is skipped for them.
		if (mStoreErrorCode != 0) {
			sb.append(String.format("StoreErrorCode:%d", mStoreErrorCode));
			sb.append("\n");
		}

		// Purchase data is pretty-printed with two-space indents only for successful results. A
		// JSONException from printing is swallowed, leaving just the header line.
		if (MocaaError.NO_ERROR == mBillingResultCode && mPurchaseData != null) {
			try {
				sb.append("<PurchaseData>\n");
				sb.append(mPurchaseData.toString(2));
			} catch (JSONException jsonExe) {
			}
		}

		return sb.toString();
	}
}
