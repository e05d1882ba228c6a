/*
 * Keeps the SDK's access token, stored in the shared ClientConfig, and runs the calls that fetch
 * or refresh it. requestNewAccessToken posts client-credential form data to the OAuth endpoint
 * and, on a 200 reply, stores the returned tokens and expiry through updateTokenData.
 * requestUpdateAccessToken posts the primary login's partner token along with the current access
 * token, and hands the reply to the caller untouched. isValidAccessToken works tokenState out
 * again from the config on every call, so the token and expiry held in ClientConfig are what
 * count, not the cached enum. Both request methods report each outcome, thrown exceptions
 * included, through the given callback.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenManager {
	
	/**
	 * Empty when the stored token is blank, Expired when a token exists but its expiry has passed,
	 * and Valid otherwise; a blank token wins over any expiry value.
	 */
	public enum TokenState {
		Empty,
		Valid,
		Expired
	}

	/**
	 * Holds the result of the last refreshTokenState call. It goes stale whenever the config
	 * changes, which is why isValidAccessToken recomputes it before reading.
	 */
	TokenState tokenState = TokenState.Empty;
	private final MocaaSdkCore sdk;
	private Activity activity;
	
	/**
	 * Uses the core class's name, so log lines from here carry the same tag as MocaaSdkCore.
	 */
	private static final String TAG = MocaaSdkCore.class.getName();
    
    
    AccessTokenManager(Activity activity, MocaaSdkCore sdk) {
    	this.activity = activity;
    	this.sdk = sdk;
    	refreshTokenState();
    }
    
    private MocaaSdkCore getSdk() {
    	return this.sdk;
    }
    
    private void refreshTokenState() {
		ClientConfig config = getSdk().getConfig();	
    	String token = config.getAccessToken();
    	long expireAt = config.getExpireAt();
    	
    	if( TextUtils.isEmpty(token) ) {
    		this.tokenState = TokenState.Empty;
    	} else if( UrlParamUtils.isExpired(expireAt) ) {
    		this.tokenState = TokenState.Expired;
    	} else {
    		this.tokenState = TokenState.Valid;
    	}
    }
    
	/**
	 * Form-encodes a client_credentials grant from the configured client id and secret. HashMap
	 * keeps no fixed order, so the field order in the body can differ between runs.
	 */
	private String buildTokenRequestBody() {
		ClientConfig config = getSdk().getConfig();
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("grant_type", "client_credentials");
		params.put("client_id", config.getClientId());
		params.put("client_secret", config.getClientSecret());
		return  ConnectionFactory.createUrlEncodeFormData(params);
	}
    
    /**
     * Blanks only the token and leaves expireAt as it was, so the next isValidAccessToken reports
     * Empty rather than Expired.
     */
    public void expiredAccessToken() {
    	ClientConfig config = getSdk().getConfig();
    	config.setAccessToken("");
    }
    
    public String getAccessToken() {
    	ClientConfig config = getSdk().getConfig();		
		return config.getAccessToken();
    }
    
    public boolean isValidAccessToken() {
    	this.refreshTokenState();
    	return tokenState == TokenState.Valid;
    }

    public void requestUpdateAccessToken(final HttpRequestSender.ResultCallback callback) {
    	try {
    		ClientConfig config = getSdk().getConfig();
    		AuthBase localAuth = getSdk().getPrimaryAuth();
    		String serviceCode = config.getServiceCode();
    		Integer gameAccountNo = config.getLastLoginGameAccountNo();
    		// With no primary login, or an account number below 1, nothing is sent and the
    		// callback gets status 200 with body "empty Auth" and no exception. A null account
    		// number throws here instead, lands in the catch and is reported as 500.
    		if( localAuth == null || gameAccountNo.intValue() < 1 )
    		{
    			callback.onRequestResult(HttpURLConnection.HTTP_OK, "empty Auth", null);
    			return;
    		}
    		String token = localAuth.getToken(activity);
        	JSONObject params = new JSONObject();
        	params.put("service_code", RequestUtils.nullToEmpty(serviceCode));
        	params.put("game_account_no", gameAccountNo);
        	params.put("partner_user_token", RequestUtils.nullToEmpty(token));
        	
    		String urlString = MocaaApiUrls.getFullRestApiSSLAddress(MocaaApiUrls.ApiPath.UPDATE_TOKEN);
    		String paramsString = params.toString();
    		
    		// The request carries whatever access token is stored at this moment, even a blank or
    		// expired one; no validity check happens here.
    		HttpURLConnection con = ConnectionFactory.createConnectionForMAPIApi(urlString, getAccessToken());
    		
    		HttpRequestSender sender = new HttpRequestSender();
    		sender.setIgnoreBodyCrypto(false);
    		sender.request(con, paramsString, new HttpRequestSender.ResultCallback() {
				
				@Override
				public void onRequestResult(int statusCode, String body, Exception otherException) {
					Logger.logDebug(TAG, "UpdateAccessToken HttpStatus :" + statusCode);
					callback.onRequestResult(statusCode, body, otherException);
				}
			});
    		
    	} catch( Exception e ) {
    		// Failures raised while building or sending the request are reported as 500, with the
    		// exception's message as the body.
    		Logger.logError(TAG, "UpdateAccessToken exception:" + e.getMessage());
			callback.onRequestResult(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
    	}
    }
    
    public void requestNewAccessToken(final HttpRequestSender.ResultCallback callback) {
    	
    	String urlString = MocaaApiUrls.getFullRestApiSSLAddress(MocaaApiUrls.ApiPath.OAUTH);
    	// Built outside the try, so an exception thrown here goes to the caller rather than to the
    	// callback.
    	String paramsString = this.buildTokenRequestBody();
    	
    	try {
    		HttpsURLConnection con = ConnectionFactory.createConnectionForOAuth(urlString);
    		
    		HttpRequestSender sender = new HttpRequestSender();
    		sender.setIgnoreBodyCrypto(true);
    		sender.request(con, paramsString, new HttpRequestSender.ResultCallback() {
				
				@Override
				public void onRequestResult(int statusCode, String body, Exception otherException) {
					// Non-200 replies reach the caller unchanged and leave the stored tokens as
					// they were.
					if( HttpURLConnection.HTTP_OK != statusCode ) {
						Logger.logError(TAG, "NewAccessToken HttpStatus :" + statusCode);
						callback.onRequestResult(statusCode, body, otherException);
					}
					else {
						try {
							JSONObject jsonResult = new JSONObject(body);
							String accessToken = jsonResult.getString("access_token");
							String refreshToken = jsonResult.getString("refresh_token");
							long expiresIn = jsonResult.getLong("expires_in");
							
							// Reached only when all three keys parse. A missing or mistyped key
							// throws before this line, so a partial reply never overwrites the
							// stored tokens and the caller sees 500 with the raw body.
							updateTokenData(accessToken, refreshToken, expiresIn);
							callback.onRequestResult(HttpURLConnection.HTTP_OK, body, otherException);
						} catch (JSONException jsonEx) {
							Logger.logError(TAG, "NewAccessToken jsonException:" + jsonEx.getMessage());
							callback.onRequestResult(HttpURLConnection.HTTP_INTERNAL_ERROR, body, jsonEx);
						}
						
					}
				}
			});
    	} catch( Exception e ) {
    		Logger.logError(TAG, "NewAccessToken exception:" + e.getMessage());
			callback.onRequestResult(HttpURLConnection.HTTP_INTERNAL_ERROR, e.getMessage(), e);
    	}
    }
    
    /**
     * expireTime is the relative lifetime taken from expires_in, and calcExpireAtTime turns it
     * into an absolute expiry. tokenState is left alone here; the next isValidAccessToken picks up
     * the new values.
     */
    public void updateTokenData(String accessToken, String refreshToken, long expireTime) {
    	ClientConfig config = getSdk().getConfig();
		
		config.setAccessToken(accessToken);
		config.setRefreshToken(refreshToken);

		long expireAt = UrlParamUtils.calcExpireAtTime(expireTime);
		config.setExpireAt(expireAt);
    }
}
