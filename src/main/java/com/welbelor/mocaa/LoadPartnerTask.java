/*
 * Switches which game account a partner login provider is linked to. prepare checks the target
 * provider against the stored last-login game account number and either finishes at once or, for a
 * guest provider, sets STATUS_NEED_ACCESSTOKEN so the server is asked to disconnect by load.
 * callApi stores the reply in the HTTP fields, and onCallback reads them. When the switch goes
 * ahead, whether at once for a non-guest provider or after the server accepts it, every stored
 * multi-login provider is logged out in turn, the list is replaced by the target alone, the
 * partner is promoted and Success is reported; failures release the partner.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;
import com.welbelor.mocaa.result.MocaaResult;

import java.net.HttpURLConnection;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

class LoadPartnerTask extends ApiStateMachine {
	/**
	 * Status, body and error of the disconnect request, written in callApi's callback and read by
	 * onCallback.
	 */
	private int httpCode;
	private String responseBody;
	private Exception exception;
	private Activity activity;
	private int gameAccountNo;
	private AuthBase provider;
	/**
	 * Provider being loaded; null makes prepare fail with SDK_3RDPARTY_AUTH_NOT_AVAILABLE.
	 */
	private AuthBase targetProvider;
	private MocaaListener.LoadPartnerListener listener;

	public LoadPartnerTask(
			Activity activity,
			int gameAccountNo,
			AuthBase provider,
			AuthBase targetProvider,
			MocaaListener.LoadPartnerListener listener) {
		super();
		this.activity = activity;
		this.gameAccountNo = gameAccountNo;
		this.provider = provider;
		this.targetProvider = targetProvider;
		this.listener = listener;
	}

	// Logs out the providers one after another, then reports to the listener.
	private void logoutProviders(
			final Activity activity,
			final Vector<AuthBase> providers,
			final int index,
			final MocaaListener.LogoutResultListener listener) {
		// Recursion ends once index passes the last element; for an empty vector size() - 1 is -1,
		// so index 0 reports success at once.
		if (index > providers.size() - 1) {
			listener.onResult(MocaaAuthResult.resultFromSuccess());
		} else {
			providers.get(index).logout(this.activity, new MocaaListener.LogoutResultListener() {
				// Mutable copy of the final index so the callback can advance it, e.g. index 0
				// continues with 1; each logout result is ignored and never stops the chain.
				int current = index;
                @Override
                public void onResult(MocaaAuthResult result) {
                    logoutProviders(activity, providers, ++current, listener);
                }
            });
		}
	}

	private String buildBody() throws JSONException {
		MocaaSdkCore core = MocaaSDK.getSdk();
		ClientConfig config = core.getConfig();

		String serviceCode = config.getServiceCode();
		// Sends the stored last-login account number, not the gameAccountNo field; on the guest
		// path prepare does not update it before the request.
		int gameAccountNo = core.getConfig().getLastLoginGameAccountNo();
		String clientIp = MocaaDevice.getClientIp(activity);
		String storeType = config.getStoreTypeName();

		AuthBase primaryAuth = core.getPrimaryAuth();
		// Partner code and user id come from the core's primary auth, not from provider or
		// targetProvider.
		String partnerCode = primaryAuth.getPartnerCode();
		String userId = primaryAuth.getUserId();

        JSONObject obj = new JSONObject();
        obj.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        obj.put("store_type", RequestUtils.nullToEmpty(storeType));
        obj.put("game_account_no", gameAccountNo);
        obj.put("partner_code", partnerCode);
        obj.put("partner_user_id", userId);
        obj.put("params", "");
        obj.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        return obj.toString();
	}

	@Override
    protected void prepare() {
		final MocaaSdkCore core = MocaaSDK.getSdk();

		// Checks run in order: missing target, account already active, target loaded for another
		// account, guest provider, otherwise a local switch.
		if (null == targetProvider) {
			core.releasePartner();
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_NOT_AVAILABLE));
		} else if (core.getConfig().getLastLoginGameAccountNo() == gameAccountNo) {
			targetProvider.logout(activity, new MocaaListener.LogoutResultListener() {
				@Override
                public void onResult(MocaaAuthResult result) {
					core.releasePartner();
					listener.onResult(MocaaResult.Success);
				}
			});
		} else if (targetProvider.getLoadAccountNo() != gameAccountNo) {
			core.releasePartner();
			listener.onResult(MocaaResult.resultFromErrorCode(MocaaError.SDK_3RDPARTY_AUTH_INVALID_USERINFO));
		} else if (provider.getAuthType() == LoginProviderType.GUEST) {
			// The only branch that does not call the listener here; the result comes later from
			// onHttpResult, callApi or onCallback.
			setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
		} else {
			// The new account is recorded before the providers are logged out, so it is already
			// stored when the listener hears success.
			core.getConfig().setLastLoginGameAccountNo(gameAccountNo);
			Vector<AuthBase> providers = core.getConfig().getMultiLogin(activity);
			logoutProviders(activity, providers, 0, new MocaaListener.LogoutResultListener() {
				@Override
                public void onResult(MocaaAuthResult result) {
					core.getConfig().clearMultiLogin();
					core.getConfig().addMultiLogin(targetProvider);

					core.promotePartner();

					listener.onResult(MocaaResult.Success);
				}

			});
		}
    }

    @Override
    protected void onHttpResult(int httpCode, String response, Exception errorOrNull) {
    	// Turns the HTTP code and error into an error result; the response text is not used.
    	if (listener != null) {
    		listener.onResult(MocaaResult.resultFromError(httpCode, errorOrNull));
    	}
    }

    @Override
    protected void callApi() {
    	try {
    		String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.DISCONNECT_BY_LOAD);
            String body = buildBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

            HttpRequestSender requestSender = new HttpRequestSender();
            requestSender.request(connection, body, new HttpRequestSender.ResultCallback() {
				@Override
				public void onRequestResult(int httpStatusCode, String responseData, Exception errorOrNull) {
					// A 401 marks the access token expired and asks for a new one instead of
					// ending the task.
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
        	// Failures building the body or connection, JSONException included, go straight to the
        	// listener without releasing the partner.
        	listener.onResult(MocaaResult.resultFromException(e));
    	}
    }

	@Override
    protected void onCallback() {
		final MocaaSdkCore core = MocaaSDK.getSdk();

		MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, exception);

		// Both the transport result and the server's return code must be NO_ERROR.
		if (result.getResultCode() == MocaaError.NO_ERROR &&
				result.getServerReturnCode() == MocaaError.NO_ERROR) {

			core.getConfig().setLastLoginGameAccountNo(gameAccountNo);
			Vector<AuthBase> providers = core.getConfig().getMultiLogin(activity);
			logoutProviders(activity, providers, 0, new MocaaListener.LogoutResultListener() {
				@Override
                public void onResult(MocaaAuthResult result) {
					core.getConfig().clearMultiLogin();
					core.getConfig().addMultiLogin(targetProvider);

					core.promotePartner();

					listener.onResult(MocaaResult.Success);
				}

			});
		} else {
			// Releases the partner and reports SDK_3RDPARTY_AUTH_EXCEPTION with the saved
			// exception, which is null when the request itself raised none.
			core.releasePartner();

			listener.onResult(MocaaResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION, exception));
		}
	}
}
