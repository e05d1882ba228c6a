/*
 * Sends one log record to either the platform or the game log endpoint and returns the server's
 * reply to an optional listener. The content is given either as text or as a JSON object, and the
 * constructor used decides which body builder runs. callApi builds the body and posts it with the
 * current access token; a 401 expires the token and sets STATUS_NEED_ACCESSTOKEN, while any other
 * reply is stored and STATUS_CALLBACK set so onCallback can wrap it in a MocaaApiResult. The
 * listener may be null, and every call to it checks that first.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class LogApiTask extends ApiStateMachine {
    /**
     * Selects the endpoint: Platform posts to LOG_PLATFORM, Game to LOG_GAME.
     */
    public enum ApiTarget {
		Platform,
		Game;
	}

	/**
	 * Reply saved by the request callback and read by onCallback.
	 */
	private int httpCode;
	private String responseBody;
	private Exception exception;

	private final ApiTarget target;
	private Activity activity;
	private final String primaryCode;
	private final String secondaryCode;
	private final String content;
	/**
	 * Each constructor sets one of content and contentJson and nulls the other.
	 */
	private final JSONObject contentJson;
	private MocaaListener.ApiListener listener;

	public LogApiTask(
			ApiTarget target,
			Activity activity,
			String content,
			String primaryCode,
			String secondaryCode,
			MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.target = target;
		this.content = content;
		this.primaryCode = primaryCode;
		this.secondaryCode = secondaryCode;
		this.listener = listener;
		this.contentJson = null;
	}

	public LogApiTask(
			ApiTarget target,
			Activity activity,
			JSONObject content,
			String primaryCode,
			String secondaryCode,
			MocaaListener.ApiListener listener) {
		this.activity = activity;
		this.target = target;
		this.content = null;
		this.primaryCode = primaryCode;
		this.secondaryCode = secondaryCode;
		this.listener = listener;
		this.contentJson = content;
	}

	private String buildBody() throws JSONException {
		// A null contentJson selects the text body, so the string constructor always takes
		// buildStringBody, even when its content is null.
		if (contentJson == null) {
			return buildStringBody();
		} else {
			return buildJsonBody();
		}
	}

	private String buildStringBody() throws JSONException {
		MocaaSdkCore core = MocaaSDK.getSdk();
		ClientConfig config = core.getConfig();

		String serviceCode = config.getServiceCode();
		// Default address used when no activity is given; with an activity the device lookup
		// replaces it.
		String clientIp = "0.0.0.0";
		if (activity != null) {
			clientIp = MocaaDevice.getClientIp(activity);
		}

		JSONObject obj = new JSONObject();
		obj.put("service_code", RequestUtils.nullToEmpty(serviceCode));
		obj.put("primary_code", RequestUtils.nullToEmpty(primaryCode));
		obj.put("secondary_code", RequestUtils.nullToEmpty(secondaryCode));
		// Text content is sent as a JSON string, an empty one if null.
		obj.put("content", RequestUtils.nullToEmpty(content));
		obj.put("client_ip", RequestUtils.nullToEmpty(clientIp));

		return obj.toString();
	}

	private String buildJsonBody() throws JSONException {
		MocaaSdkCore core = MocaaSDK.getSdk();
		ClientConfig config = core.getConfig();

		String serviceCode = config.getServiceCode();
		String clientIp = "0.0.0.0";
		if (activity != null) {
			clientIp = MocaaDevice.getClientIp(activity);
		}

		JSONObject obj = new JSONObject();
		obj.put("service_code", RequestUtils.nullToEmpty(serviceCode));
		obj.put("primary_code", RequestUtils.nullToEmpty(primaryCode));
		obj.put("secondary_code", RequestUtils.nullToEmpty(secondaryCode));
		// Content is nested as a JSON object rather than a string; it is non-null here because
		// buildBody checked it.
		obj.put("content", this.contentJson);
		obj.put("client_ip", RequestUtils.nullToEmpty(clientIp));

		return obj.toString();
	}

    @Override
    protected void onHttpResult(int httpCode, String response, Exception errorOrNull) {
    	if (listener != null) {
    		listener.onResult(MocaaApiResult.resultFromHttpResult(httpCode, response, errorOrNull));
    	}
    }

	@Override
    protected void callApi() {
    	try {
        	String url;

        	// Any target other than Platform, null included, uses the game log path.
        	if (ApiTarget.Platform == this.target) {
        		url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.LOG_PLATFORM);
        	} else {
        		url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.LOG_GAME);
        	}
            String body = buildBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            HttpRequestSender requestSender = new HttpRequestSender();
            requestSender.request(connection, body, new HttpRequestSender.ResultCallback() {
				@Override
				public void onRequestResult(int httpStatusCode, String responseData, Exception errorOrNull) {
					// A 401 expires the token and asks for a new one instead of reporting to the
					// listener.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
                        getTokenManager().expiredAccessToken();
                        setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        httpCode = httpStatusCode;
                        responseBody = responseData;
                        exception = errorOrNull;
                        setStatus(CallStatus.STATUS_CALLBACK);
                    }
				}
            });
    	} catch (Exception e) {
    		// Body and connection errors are reported as SDK_INTERNAL_EXCEPTION.
    		if (listener != null) {
        		listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
    		}
    	}
    }

	@Override
    protected void onCallback() {
		if (listener != null) {
			// The result is not checked, so successes and server errors alike reach the listener.
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, exception);
			listener.onResult(result);
		}
	}
}
