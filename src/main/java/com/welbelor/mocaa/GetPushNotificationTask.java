/*
 * Fetches push notification data for one identity key. It posts the service code, device UUID, the
 * push manager's registration id as device_token, the store type and the key to the
 * GET_PUSH_NOTIFICATION address with the current access token. A 401 reply marks the token expired
 * and sets STATUS_NEED_ACCESSTOKEN. Other replies are saved in the reply fields, STATUS_CALLBACK
 * is set, and onCallback turns them into the listener's result.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.ApiStateMachine.CallStatus;
import com.welbelor.mocaa.HttpRequestSender.ResultCallback;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener.ApiListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class GetPushNotificationTask extends ApiStateMachine {

	private Activity activity;
	private ApiListener listener;

	private int statusCode;
	private String responseBody;
	private Exception exception;

	/**
	 * Put into the body without nullToEmpty, so a null key leaves identity_key out entirely,
	 * because JSONObject.put removes a name given a null value.
	 */
	private final String identityKey;

	public GetPushNotificationTask(Activity activity, String identityKey,
			ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.identityKey = identityKey;
	}

	private String buildBody() throws JSONException {
		MocaaSdkCore sdkCore = MocaaSDK.getSdk();
		ClientConfig config = sdkCore.getConfig();
		LocalPushManager pushManager = sdkCore.getPushManager();

		// A null registration id is sent as an empty device_token string.
		String registrationId = pushManager.getRegistrationId();
		String serviceCode = config.getServiceCode();
		String uuid = MocaaDevice.getUUID(activity);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("service_code", serviceCode);
		jsonObj.put("uuid", RequestUtils.nullToEmpty(uuid));
		jsonObj.put("device_token",
				RequestUtils.nullToEmpty(registrationId));
		jsonObj.put("store_type",
				RequestUtils.nullToEmpty(config.getStoreTypeName()));
		jsonObj.put("identity_key", identityKey);

		return jsonObj.toString();
	}

	@Override
	protected void onHttpResult(int statusCode, String responseBody,
			Exception exception) {
		if (this.listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(
					statusCode, responseBody, exception);
			listener.onResult(result);
		}
	}

	@Override
	protected void callApi() {
		try {

			String urlString = MocaaApiUrls
					.getFullRestApiAddress(MocaaApiUrls.ApiPath.GET_PUSH_NOTIFICATION);
			String requestJson = buildBody();
			HttpURLConnection conn = ConnectionFactory
					.createConnectionForMAPIApi(urlString, this
							.getTokenManager().getAccessToken());
			HttpRequestSender sender = new HttpRequestSender();
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onRequestResult(int statusCode,
						String responseBody, Exception exception) {
					// A 401 leaves the reply fields untouched and asks for a fresh access token
					// through the status change.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
						getTokenManager().expiredAccessToken();
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// Stored rather than reported here. onCallback reads these three fields,
						// so they are set before the status change.
						GetPushNotificationTask.this.statusCode = statusCode;
						GetPushNotificationTask.this.responseBody = responseBody;
						GetPushNotificationTask.this.exception = exception;

						setStatus(CallStatus.STATUS_CALLBACK);
					}
				}

			};
			sender.request(conn, requestJson, callback);

		} catch (Exception e) {
			// Setup failures are reported at once as SDK_INTERNAL_EXCEPTION, and no status is set
			// on this path.
			if (this.listener != null) {
				MocaaApiResult result = MocaaApiResult.resultFromError(
						MocaaError.SDK_INTERNAL_EXCEPTION, e);
				listener.onResult(result);
			}
		}

	}

	@Override
	protected void onCallback() {
		MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
		listener.onResult(result);
	}
}
