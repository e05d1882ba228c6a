/*
 * Logs a user in through one auth provider, then signs that login in to the server and, when
 * multi-auth is allowed, restores the other stored providers. prepare runs the provider's own
 * login and on success sets STATUS_NEED_ACCESSTOKEN; callApi then posts the login request with the
 * partner token and device data and stores the reply for onCallback. onCallback records the new
 * game account and logs the provider out again if the server refused it. With multi-auth,
 * restoreMultiLogin logs each stored provider back in one at a time, drops those that fail or
 * return another user, and lists the rest under add_partner_user_info before the listener is
 * called; otherwise that key is an empty array.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaAuthResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoginTask extends ApiStateMachine {
	private int httpCode;
	private String responseBody;
	private Exception exception;
	private AuthBase provider;
	/**
	 * Providers being restored; replaced by the stored multi-login list in restoreMultiLogin and
	 * shrunk by loginProviders.
	 */
	private Vector<AuthBase> loggedInProviders = new Vector<AuthBase>();
	/**
	 * Providers whose restore failed or signed in as another user, collected across the recursive
	 * callbacks.
	 */
	private Vector<AuthBase> failedProviders = new Vector<AuthBase>();
	private Activity activity;
	private MocaaListener.LoginApiListener listener;
	/**
	 * Server login result kept so the asynchronous restore can extend and report it.
	 */
	private MocaaApiResult apiResult;

	protected LoginTask(Activity activity, AuthBase authBase, MocaaListener.LoginApiListener listener) {
        this.activity = activity;
        this.provider = authBase;
        this.listener = listener;
    }

	// Logs the stored providers in again one after another, then reports the result.
	private void loginProviders(final Vector<AuthBase> providers, final int index) {
		if (index > providers.size() - 1) {

			final MocaaSdkCore core = MocaaSDK.getSdk();

			// Drop the providers whose login failed or returned another user.
			for (AuthBase failedAuth : failedProviders) {
				// Matches by auth type and removes at the index found in providers;
				// restoreMultiLogin passes loggedInProviders itself as providers, so the index
				// refers to the same vector.
				for (int i = 0; i <= providers.size() - 1; i++) {
					if (providers.get(i).getAuthType() == failedAuth.getAuthType()) {
						loggedInProviders.remove(i);
						break;
					}
				}
			}

			// The surviving providers become the stored multi-login list before the reply is
			// built.
			core.getConfig().setMultiLogin(loggedInProviders);

			try {
				JSONArray array = new JSONArray();

				for (AuthBase provider : loggedInProviders) {
					JSONObject addPartnerUserInfo = new JSONObject();
					// putOpt skips null values, so a provider without an email or display name
					// simply omits that key.
					addPartnerUserInfo.putOpt("type", changeMAPIAuth(provider.getAuthType()));
					addPartnerUserInfo.putOpt("user_id", provider.getUserId());
					addPartnerUserInfo.putOpt("email", provider.getEmail());
					addPartnerUserInfo.putOpt("display_name", provider.getDisplayName());

					array.put(addPartnerUserInfo);
				}

	            // A JSONException leaves the reply without the array, but the listener is still
	            // called.
	            apiResult.getResponse().putOpt("add_partner_user_info", array);
			} catch (JSONException je) {
			}

			listener.onResult(apiResult, provider.getUserId(), provider.getEmail());
		} else {
			final MocaaSdkCore core = MocaaSDK.getSdk();
			final AuthBase current = providers.get(index);
			// Marks the provider being restored as pending in the core before its login starts.
			core.setPendingAuth(current);
			Logger.logDebug(Logger.ApiModule.MocaaAuth.toString(), "provider:" + current.getAuthType());
			// The provider already logged in by prepare is skipped by auth type.
			if (provider.getAuthType() == current.getAuthType()) {
				loginProviders(providers, index + 1);
			} else {
				final String userId = current.getUserId();
				// For Facebook the stored user id is split on commas into several ids; other
				// providers compare the whole id.
				final String[] espOrNull = current.getAuthType() == LoginProviderType.FACEBOOK ? current.getUserId()
						.split(",") : null;

				// Restored logins persist, unlike the primary login in prepare, which sets false.
				current.setPersistLogin(true);
				current.login(activity, new MocaaListener.LoginResultListener() {
					int next = index;

					@Override
					public void onResult(MocaaAuthResult result, String userId1, String email, String displayName) {
						// Auth result code 1 counts as success, as in prepare; any other code
						// marks the provider failed.
						if (result.getAuthResultCode() == 1) {
							if (espOrNull != null) {
								List<String> splitAuthList = Arrays.asList(espOrNull);
								List<String> authList = Arrays.asList(userId1.split(","));

								// A Facebook restore is kept when any returned id matches any
								// stored id, e.g. stored "a,b" against returned "b,c" shares b.
								if (!containsAny(splitAuthList, authList)) {
									// Logs the mismatched account out without waiting for the
									// result and marks it failed.
									current.logout(activity, new MocaaListener.LogoutResultListener() {
										@Override
										public void onResult(MocaaAuthResult result) {
										}
									});

									failedProviders.add(current);
								}
							} else {
								if (!userId.equals(userId1)) {
									current.logout(activity, new MocaaListener.LogoutResultListener() {
										@Override
										public void onResult(MocaaAuthResult result) {
										}
									});

									failedProviders.add(current);
								}
							}
							Logger.logDebug(Logger.ApiModule.MocaaAuth.toString(), "provider.getUserId:" + current.getUserId() + " result:" + userId1);
						} else {
							failedProviders.add(current);
						}

						// Continues with the next provider whatever the outcome; next copies
						// index, so ++next is index + 1.
						loginProviders(providers, ++next);
					}
				});
			}
		}
	}

	/**
	 * Returns true if any element of b is in a; an empty b gives false.
	 */
	private boolean containsAny(List<String> a, List<String> b) {
		for (String item : b) {
			if (a.contains(item)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject buildBody() throws JSONException {
		MocaaSdkCore core = MocaaSDK.getSdk();
		ClientConfig config = core.getConfig();

		String serviceCode = config.getServiceCode();
		String providerCode = provider.getPartnerCode();
		// With a service user id the partner user id is both ids joined by a comma, e.g. "s1,u1";
		// otherwise the user id alone.
		String userId = provider.getServiceUserId() == null ? provider.getUserId() : String.format("%s,%s",
				provider.getServiceUserId(), provider.getUserId());
		String token = provider.getToken(activity);

		String clientIp = MocaaDevice.getClientIp(activity);
		String email = provider.getEmail();
		String storeType = config.getStoreTypeName();

		JSONObject obj = new JSONObject();
        obj.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        obj.put("store_type", RequestUtils.nullToEmpty(storeType));
        obj.put("partner_code", RequestUtils.nullToEmpty(providerCode));
        obj.put("partner_user_id", RequestUtils.nullToEmpty(userId));
        obj.put("partner_user_token", RequestUtils.nullToEmpty(token));
        obj.put("client_ip", RequestUtils.nullToEmpty(clientIp));

        JSONObject valuesObj = new JSONObject();
        valuesObj.put("uuid", RequestUtils.nullToEmpty(MocaaDevice.getUUID(activity)));
        valuesObj.put("email", RequestUtils.nullToEmpty(email));
        valuesObj.put("os_type", RequestUtils.nullToEmpty(MocaaDevice.getOSType()));
        valuesObj.put("country", RequestUtils.nullToEmpty(MocaaDevice.getCountryCode()));
        valuesObj.put("language", RequestUtils.nullToEmpty(MocaaDevice.getLanguageCode()));

        // The provider gets the params object after the common device values are set, so it can
        // add its own fields.
        provider.setupParams(valuesObj);

        obj.put("params", valuesObj);
        return obj;
	}

	private void restoreMultiLogin() {
		Vector<AuthBase> providers = MocaaSDK.getSdk().getConfig().getMultiLogin(activity);

		// With no stored providers the listener is answered at once with an empty
		// add_partner_user_info array, the same shape as the restored case.
		if (providers.isEmpty()) {
			try {
				apiResult.getResponse().putOpt("add_partner_user_info", new JSONArray());
			} catch (JSONException ex) {
			}

			listener.onResult(apiResult, provider.getUserId(), provider.getEmail());
		} else {
			loggedInProviders = providers;
			loginProviders(loggedInProviders, 0);
		}
	}

	@Override
	protected void prepare() {
		try {
			provider.setPersistLogin(false);
			provider.login(activity, new MocaaListener.LoginResultListener() {
				@Override
				public void onResult(MocaaAuthResult result, String userId, String email, String displayName) {
					final MocaaSdkCore core = MocaaSDK.getSdk();

					// Only a successful provider login goes on to the server; any other code is
					// reported with the provider's error, and the core login is cleared.
					if (result.getAuthResultCode() == 1) {
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						listener.onResult(
								MocaaApiResult.resultFromError(result.getAuthResultCode(), result.getErrorObject()),
								null, null);
						core.clearLogin(false);
					}
				}
			});
		} catch (Exception e) {
			listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e),
					null, null);
		}
	}

	@Override
	protected void onHttpResult(int httpCode, String response, Exception errorOrNull) {
		if (listener != null) {
			listener.onResult(MocaaApiResult.resultFromHttpResult(httpCode, response, errorOrNull), null, null);
		}
	}

	@Override
	protected void callApi() {
		try {
			String url = MocaaApiUrls.getFullRestApiAddress(MocaaApiUrls.ApiPath.LOGIN);
			String body = buildBody().toString();

			HttpURLConnection connection = ConnectionFactory
					.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());

			HttpRequestSender requestSender = new HttpRequestSender();
			requestSender.request(connection, body, new HttpRequestSender.ResultCallback() {
				@Override
				public void onRequestResult(int httpStatusCode, String responseData, Exception errorOrNull) {
					if (HttpURLConnection.HTTP_UNAUTHORIZED == httpStatusCode) {
						getTokenManager().expiredAccessToken();
						setStatus(CallStatus.STATUS_NEED_ACCESSTOKEN);
					} else {
						httpCode = httpStatusCode;
						exception = errorOrNull;
						responseBody = responseData;
						setStatus(CallStatus.STATUS_CALLBACK);
					}
				}
			});
		} catch (Exception e) {
			listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e),
					null, null);
		}
	}

	@Override
	protected void onCallback() {
		// Starts true so any outcome other than a server success logs an authenticated provider
		// out.
		boolean disconnect = true;
		final MocaaSdkCore core = MocaaSDK.getSdk();
		try {
			MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, exception);

			final String userId;
			final String email;
			final String displayName;

			userId = provider.getUserId();
			email = provider.getEmail();
			displayName = provider.getDisplayName();

			// Needs both a clean HTTP result and a return_code of NO_ERROR in the body.
			if (result.getResultCode() == MocaaError.NO_ERROR
					&& (MocaaError.NO_ERROR == result.getResponse().optInt("return_code"))) {

				disconnect = false;

				try {
					JSONObject resultObj = result.getResponse();
					// The provider's own user id, email and name are added to the reply as
					// thirdparty_user_info.
					JSONObject thirdpartyUserInfo = new JSONObject();

					thirdpartyUserInfo.put("user_id", userId);
					thirdpartyUserInfo.put("email", email);
					thirdpartyUserInfo.put("display_name", displayName);

		            resultObj.put("thirdparty_user_info", thirdpartyUserInfo);
		            result.setResponse(resultObj);

				} catch (JSONException ex) {
				}

				int newGameAccountNo = result.getResponse().optInt("game_account_no");
				String pinId = result.getResponse().optString("pin_id");

				// Logging in to a different game account than last time disconnects every
				// authenticated stored provider and clears the stored list.
				if (core.getConfig().getAllowMultiAuth()
						&& core.getConfig().getLastLoginGameAccountNo() != newGameAccountNo) {

					Vector<AuthBase> providers = core.getConfig().getMultiLogin(activity);

					if (!providers.isEmpty()) {
						for (AuthBase multiAuth : providers) {
							if (multiAuth.getStatus() == AuthBase.AuthStatus.Authenticated) {
								multiAuth.disconnect(activity, new MocaaListener.DisconnectResultListener() {
									@Override
									public void onResult(MocaaAuthResult result) {
									}
								});
							}
						}
					}
					core.getConfig().clearMultiLogin();
				}

				core.getConfig().setLastLoginAuthType(provider.getAuthType());
				core.getConfig().setLastLoginGameAccountNo(newGameAccountNo);
				core.setPendingLink(pinId);
				core.setGameAccountNo(newGameAccountNo);

				// With multi-auth the new provider is added to the stored list; loginProviders
				// skips its type when restoring.
				if (core.getConfig().getAllowMultiAuth()) {
					core.getConfig().addMultiLogin(provider);
					core.getConfig().setWasLogin(true);
				}
			}

			if (disconnect && AuthBase.AuthStatus.Authenticated == provider.getStatus()) {
				provider.logout(activity, new MocaaListener.LogoutResultListener() {
					@Override
					public void onResult(MocaaAuthResult result) {
					}
				});
			}

			// Multi-auth hands the result to the asynchronous restore, which calls the listener;
			// this happens even after a failed server login.
			if (core.getConfig().getAllowMultiAuth()) {
				apiResult = result;
				restoreMultiLogin();
			} else {
				try {
					result.getResponse().putOpt("add_partner_user_info", new JSONArray());
				} catch (JSONException ex) {
				}

				listener.onResult(result, userId, email);
			}

		} catch (Exception e) {
			// Any exception here is reported as SDK_3RDPARTY_AUTH_EXCEPTION with the exception
			// turned into JSON text; an error while reporting is swallowed.
			try {
				if (listener != null) {
					listener.onResult(
							MocaaApiResult.resultFromError(MocaaError.SDK_3RDPARTY_AUTH_EXCEPTION,
									MocaaUtils.exceptionToJson(e, null).toString()), null, null);
				}
			} catch (Exception ex) {
			}
		}
	}
}
