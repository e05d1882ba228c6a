/*
 * Posts a tag-keyed body to the DELETE_DEVICE address using the current access token. The body
 * holds the service code, the tag, empty params and the client IP, with no UUID. The callback
 * splits replies in two. A 401 expires the token and sets STATUS_NEED_ACCESSTOKEN. Anything else
 * is saved into the three reply fields and STATUS_CALLBACK is set, so onCallback can build the
 * listener's result. Errors while preparing or sending go to the listener at once as
 * SDK_INTERNAL_EXCEPTION.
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

class DeviceTagDeleteTask extends ApiStateMachine {

	private Activity activity;
	private ApiListener listener;

	private int statusCode;
	private String responseBody;
	private Exception exception;

	/**
	 * Final and may be null; buildBody sends a null tag as an empty string.
	 */
	private final String tag;

	public DeviceTagDeleteTask(Activity activity, String tag, ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.tag = tag;
	}

	private String buildBody() throws JSONException {
		MocaaSdkCore sdkCore = MocaaSDK.getSdk();
		ClientConfig config = sdkCore.getConfig();
		String serviceCode = config.getServiceCode();
		String clientIp = MocaaDevice.getClientIp(activity);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("service_code", serviceCode);
		// No uuid is added to this body, so the tag is the only identifier besides the service
		// code.
		jsonObj.put("tag", RequestUtils.nullToEmpty(tag));
		jsonObj.put("params", "");
		jsonObj.put("client_ip", clientIp);

		return jsonObj.toString();
	}

	@Override
	protected void onHttpResult(int statusCode, String responseBody, Exception exception) {
		if (this.listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody,
					exception);
			listener.onResult(result);
		}
	}

	@Override
	protected void callApi() {
		try {

			// Uses the DELETE_DEVICE path, the same address DeleteDeviceTask posts to, but with
			// this tag-based body.
			String urlString = MocaaApiUrls
					.getFullRestApiAddress(MocaaApiUrls.ApiPath.DELETE_DEVICE);
			String requestJson = buildBody();
			HttpURLConnection conn = ConnectionFactory.createConnectionForMAPIApi(urlString,
					getTokenManager().getAccessToken());
			HttpRequestSender sender = new HttpRequestSender();
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onRequestResult(int statusCode, String responseBody, Exception exception) {
					if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
						getTokenManager().expiredAccessToken();
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// Only onCallback reads these fields, so they must be set before
						// STATUS_CALLBACK is.
						DeviceTagDeleteTask.this.statusCode = statusCode;
						DeviceTagDeleteTask.this.responseBody = responseBody;
						DeviceTagDeleteTask.this.exception = exception;

						setStatus(CallStatus.STATUS_CALLBACK);
					}
				}

			};
			sender.request(conn, requestJson, callback);

		} catch (Exception e) {
			if (this.listener != null) {
				MocaaApiResult result = MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e);
				listener.onResult(result);
			}
		}

	}

	@Override
	protected void onCallback() {
		// With no listener the result is dropped, as in onHttpResult.
		if (listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
			listener.onResult(result);
		}
	}
}
