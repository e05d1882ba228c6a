/*
 * Reports this device's details to the LOG_DEVICE address. The details are the service code, app
 * and SDK versions, OS type and version, push registration id, country, language, model, cached
 * UUID, advertising id and time zone. callApi sends the body with the current access token. A 401
 * reply expires the token and sets STATUS_NEED_ACCESSTOKEN. Any other reply is kept in three
 * fields and STATUS_CALLBACK is set, after which onCallback builds the listener's result. With no
 * listener, every result is dropped.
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

class LogDeviceTask extends ApiStateMachine {

	private Activity activity;
	private ApiListener listener;
	
	/**
	 * Set only by the request callback for non-401 replies and read only by onCallback.
	 */
	private int statusCode;
	private String responseBody;
	private Exception exception;

	public LogDeviceTask(Activity activity, ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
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

	private String buildBody() throws JSONException {
		MocaaSdkCore sdkCore = MocaaSDK.getSdk();
		ClientConfig config = sdkCore.getConfig();
		LocalPushManager pushManager = sdkCore.getPushManager();
		String serviceCode = config.getServiceCode();
		String deviceToken = pushManager.getRegistrationId();

		// Every value goes through nullToEmpty, so each key is always present. A missing value
		// becomes an empty string instead of dropping the key.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("service_code",
				RequestUtils.nullToEmpty(serviceCode));
		jsonObj.put("app_version",
				RequestUtils.nullToEmpty(MocaaDevice.getAppVersion(activity)));
		jsonObj.put("sdk_version", RequestUtils.nullToEmpty(MocaaSDK.SDK_VERSION));
		jsonObj.put("os_type", RequestUtils.nullToEmpty(MocaaDevice.getOSType()));
		jsonObj.put("os_version",
				RequestUtils.nullToEmpty(MocaaDevice.getOSVersion()));
		jsonObj.put("device_token", RequestUtils.nullToEmpty(deviceToken));
		jsonObj.put("country",
				RequestUtils.nullToEmpty(MocaaDevice.getCountryCode()));
		jsonObj.put("language",
				RequestUtils.nullToEmpty(MocaaDevice.getLanguageCode()));
		jsonObj.put("device_model",
				RequestUtils.nullToEmpty(MocaaDevice.getModelName()));
		// The UUID comes from getCachedUUID, which takes no activity. The activity is used in this
		// body only for the app version.
		jsonObj.put("uuid", RequestUtils.nullToEmpty(MocaaDevice.getCachedUUID()));
		jsonObj.put("adid", RequestUtils.nullToEmpty(MocaaDevice.getAdvertisingId()));
		jsonObj.put("time_zone",
				RequestUtils.nullToEmpty(MocaaDevice.getTimezone()));

		return jsonObj.toString();
	}

	@Override
	protected void callApi() {
		try {

			String urlString = MocaaApiUrls
					.getFullRestApiAddress(MocaaApiUrls.ApiPath.LOG_DEVICE);
			String requestJson = buildBody();
			HttpURLConnection conn = ConnectionFactory
					.createConnectionForMAPIApi(urlString, this
							.getTokenManager().getAccessToken());
			HttpRequestSender sender = new HttpRequestSender();
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onRequestResult(int statusCode,
						String responseBody, Exception exception) {
					// On a 401 nothing is stored or reported; the status change asks for a fresh
					// access token instead.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
						getTokenManager().expiredAccessToken();
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						LogDeviceTask.this.statusCode = statusCode;
						LogDeviceTask.this.responseBody = responseBody;
						LogDeviceTask.this.exception = exception;

						// The three fields above are assigned first because onCallback reads them
						// once this status is set.
						setStatus(CallStatus.STATUS_CALLBACK);
					}
				}

			};
			sender.request(conn, requestJson, callback);

		} catch (Exception e) {
			// With no listener the error is dropped, as in onCallback.
			if (this.listener != null) {
				this.listener.onResult(MocaaApiResult.resultFromError(
						MocaaError.SDK_INTERNAL_EXCEPTION, e));
			}
		}

	}

	@Override
	protected void onCallback() {
		if (listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(
					statusCode, responseBody, exception);
			listener.onResult(result);
		}
	}
}
