/*
 * Removes one tag from this device on the server by posting the service code, device UUID, a fixed
 * "gcm" push type, the tag and the client IP to the DELETE_TAG address with the current access
 * token. A 401 reply marks the token expired and sets STATUS_NEED_ACCESSTOKEN. Any other reply is
 * kept in the reply fields and STATUS_CALLBACK is set, after which onCallback reports it to the
 * listener. Failures while preparing the request are reported straight away as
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

class DeleteTagTask extends ApiStateMachine {

	private Activity activity;
	private ApiListener listener;

	private int statusCode;
	private String responseBody;
	private Exception exception;

	/**
	 * May be null; buildBody then sends it as an empty string.
	 */
	private final String tag;

	public DeleteTagTask(Activity activity, String tag, ApiListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.tag = tag;
	}

	private String buildBody() throws JSONException {
		MocaaSdkCore sdkCore = MocaaSDK.getSdk();
		ClientConfig config = sdkCore.getConfig();
		String serviceCode = config.getServiceCode();
		String uuid = MocaaDevice.getUUID(activity);
		String clientIp = MocaaDevice.getClientIp(activity);

		JSONObject jsonObj = new JSONObject();
		jsonObj.put("service_code", serviceCode);
		jsonObj.put("uuid", RequestUtils.nullToEmpty(uuid));
		// The push type value is fixed, so this task never sends any other type.
		jsonObj.put("pns_type", "gcm");
		jsonObj.put("tag", RequestUtils.nullToEmpty(tag));
		jsonObj.put("client_ip", clientIp);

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
					.getFullRestApiAddress(MocaaApiUrls.ApiPath.DELETE_TAG);
			String requestJson = buildBody();
			HttpURLConnection conn = ConnectionFactory
					.createConnectionForMAPIApi(urlString, this
							.getTokenManager().getAccessToken());
			HttpRequestSender sender = new HttpRequestSender();
			ResultCallback callback = new ResultCallback() {

				@Override
				public void onRequestResult(int statusCode,
						String responseBody, Exception exception) {
					// On a 401 the reply is neither stored nor reported. The request waits on the
					// access-token step that the status change asks for.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode) {
						getTokenManager().expiredAccessToken();
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						// onCallback reads these three fields, so they are assigned before
						// STATUS_CALLBACK is set.
						DeleteTagTask.this.statusCode = statusCode;
						DeleteTagTask.this.responseBody = responseBody;
						DeleteTagTask.this.exception = exception;

						setStatus(CallStatus.STATUS_CALLBACK);
					}
				}

			};
			sender.request(conn, requestJson, callback);

		} catch (Exception e) {
			if (this.listener != null) {
				MocaaApiResult result = MocaaApiResult.resultFromError(
						MocaaError.SDK_INTERNAL_EXCEPTION, e);
				listener.onResult(result);
			}
		}

	}

	@Override
	protected void onCallback() {
		// Same listener check as the other paths, so without a listener the stored reply is
		// dropped.
		if (listener != null) {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(statusCode, responseBody, exception);
			listener.onResult(result);
		}
	}
}
