/*
 * Holds the SDK's client settings from two sources. The first is a private copy of the config
 * Bundle passed to the constructor, checked for five required keys. The second is the "WZConfig"
 * SharedPreferences, which keeps login state, tokens, expiry and session times, the
 * play-game-service choice and the saved multi-login list across runs. The constructor copies the
 * bundle, validates it and only then opens the preferences, so every preference accessor depends
 * on construction having succeeded. Each setter uses commit, which writes synchronously before
 * returning.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welbelor.mocaa.client.GetPlayGameServiceType;
import com.welbelor.mocaa.client.LoginProviderType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig {

	private SharedPreferences prefs;
	private Bundle configBundle;
	/**
	 * Static, so it is shared by all instances and set again by each constructor call.
	 */
	private static String appVersion;

	/**
	 * public method
	 */
	public void setWasLogin(boolean wasLogin) {
		SharedPreferences.Editor editor = this.prefs.edit();  	    	

		editor.putBoolean("kMOCAA_WAS_LOGIN", wasLogin);

		editor.commit();
	}

	public boolean getWasLogin() {

		return this.prefs.getBoolean("kMOCAA_WAS_LOGIN", false);      
	}

	public LoginProviderType getLastLoginAuthType() {

		// The value is written with toString() and read back through LoginProviderType.parse, so
		// those two must stay consistent. The saved multi-login list instead stores
		// getLoginTypeKeyName() and also reads it with parse.
		return LoginProviderType.parse(this.prefs.getString("LAST_LOGIN_AUTH", ""));
	}

	public void setLastLoginAuthType(LoginProviderType lastLoginAuth) {

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("LAST_LOGIN_AUTH", lastLoginAuth.toString());      
		editor.commit();
	}

	public int getLastLoginGameAccountNo() {

		return this.prefs.getInt("LAST_LOGIN_GAME_ACCOUNT_NO", 0);
	}

	public void setLastLoginGameAccountNo(int accountNo) {

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("LAST_LOGIN_GAME_ACCOUNT_NO", accountNo);      
		editor.commit();        
	}

	public long getLastSentSessionTime() {

		return this.prefs.getLong("kLASTSENT_SESSION_TIME", 0);
	}

	public void setLastSentSessionTime(long lastSentSessionTime) {

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("kLASTSENT_SESSION_TIME", lastSentSessionTime);      
		editor.commit();        
	}

	public String getAppVersion() {

		return appVersion;
	}

	public String get3rdPartyAuthData(LoginProviderType authType, String dataKey) {

		// Expects a sub-bundle for authType; get3rdPartyAuthInfo is the form that returns null
		// when it is absent.
		Bundle authData = configBundle.getBundle(authType.toString());
		String value = authData.getString(dataKey);

		return value;
	}

	public Bundle get3rdPartyAuthInfo(LoginProviderType authType) {

		Bundle bundle = configBundle.getBundle(authType.toString());

		if(null == bundle) {

			return null;
		}

		// A new Bundle with the same mappings is returned, so a caller adding or removing keys
		// does not change configBundle.
		return new Bundle(bundle);
	}

	public Bundle getStoreInfo(String storeType) {

		Bundle bundle = configBundle.getBundle(storeType);

		if(null == bundle) {

			return null;
		}

		return new Bundle(bundle);    	

	}

	public String getAccessToken() {

		return this.prefs.getString("ACCESS_TOKEN", "");
	}

	public void setAccessToken(String accessToken) {

		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putString("ACCESS_TOKEN", accessToken);
		editor.commit();           
	}

	public String getRefreshToken() {

		return this.prefs.getString("REFRESH_TOKEN", "");
	}

	public void setRefreshToken(String refreshToken) {

		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putString("REFRESH_TOKEN", refreshToken);
		editor.commit();           
	}

	public String getDeviceToken() {

		return this.prefs.getString("DEVICE_TOKEN", "");
	}

	public void setDeviceToken(String deviceToken) {

		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putString("DEVICE_TOKEN", deviceToken);
		editor.commit();
	}

	public long getExpireAt() {

		return this.prefs.getLong("EXPIRE_TIME", 0);
	}

	public void setExpireAt(long time) {

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("EXPIRE_TIME", time);
		editor.commit();
	}

	public String getServiceCode() {

		return configBundle.getString("SERVICE_CODE");
	}

	public String getServerMode() {

		return configBundle.getString("SERVER_MODE");
	}

	public String getClientId() {

		return configBundle.getString("CLIENT_ID");
	}

	public String getClientSecret() {

		return configBundle.getString("CLIENT_SECRET");
	}

	public String getSenderId() {

		return configBundle.getString("PUSH_SENDER_ID");
	}

	public int getPushNotificationWakeUpDurationTime() {

		// Bundle.getInt returns 0 when the key is missing, so an unset wake-up duration reads as
		// 0.
		return configBundle.getInt("PUSH_WAKE_UP_DURATION_TIME");
	}

	public String getMapiLocation() {

		return configBundle.getString("MOCAA_REGION");
	}

	public String getStoreTypeName() {

		return configBundle.getString("STORE_TYPE");
	}

	public boolean getWelbelorThirdparty() {

		return configBundle.getBoolean("WELBELOR_THIRDPARTY", false);
	}

	public boolean getAllowMultiAuth() {

		// Without an explicit default, a missing key reads as false, the same as the neighbouring
		// flags.
		return configBundle.getBoolean("MOCAA_ALLOW_MULTI_AUTH");
	}

	public boolean getUseWelbelorSSO() {

		return configBundle.getBoolean("WELBELOR_SSO_USE", false);
	}

	/**
	 * Rebuilds provider objects from the saved MULTI_AUTH entries, each a JSON string with type,
	 * user_id, email and display_name. Entries that fail to parse or lack type or user_id are
	 * skipped. A failure inside AuthFactory.createAuth, such as an unsupported type or missing
	 * provider config, is not caught and ends the whole call. The result has no defined order,
	 * since the entries come from a set.
	 */
	public Vector<AuthBase> getMultiLogin(Activity activity) {

		Vector<AuthBase> authList = new Vector<AuthBase>();

		Set<String> authSet = this.prefs.getStringSet("MULTI_AUTH", new HashSet<String>());

		if(!authSet.isEmpty()) {

			for(String auth : authSet) {

				try {

					JSONObject userData = new JSONObject(auth);

					String loginType = userData.getString("type");
					String userId = userData.getString("user_id");
					// A null email or name was left out when stored, and reads back as null.
					String email = userData.optString("email", null);
					String displayName = userData.optString("display_name", null);

					// Each restored entry gets a fresh provider from createAuth, which also runs
					// its initialize.
					AuthBase authInfo = AuthFactory.createAuth(activity, LoginProviderType.parse(loginType));

					authInfo.setUserId(userId);
					authInfo.setEmail(email);
					authInfo.setDisplayName(displayName);

					authList.add(authInfo);                 
				} 
				catch (JSONException e) {

				}
			}
		}    		

		return authList;
	}

	/**
	 * Replaces the whole stored list; providers that serialize to identical JSON collapse into one
	 * entry.
	 */
	public void setMultiLogin (Vector<AuthBase> authList) {

		Set<String> authSet = new HashSet<String>();			

		SharedPreferences.Editor editor = this.prefs.edit();

		try {

			for(AuthBase auth : authList)  {

				JSONObject obj = new JSONObject();
				obj.put("type", auth.getAuthType().getLoginTypeKeyName());
				obj.put("user_id", auth.getUserId());
				obj.put("email", auth.getEmail());
				obj.put("display_name", auth.getDisplayName());

				authSet.add(obj.toString());                   
			}              
		}
		catch (JSONException e) {

			Logger.logError(Logger.ApiModule.MocaaAuth.toString(), e.getMessage());
		}

		editor.putStringSet("MULTI_AUTH", authSet);
		editor.commit();
	}

	public void addMultiLogin(AuthBase userData) {

		Set<String> authSet = this.prefs.getStringSet("MULTI_AUTH", new HashSet<String>());
		// The set returned by getStringSet must not be modified, so its entries are copied into a
		// new set before the new entry is added.
		Set<String> targetSet = new HashSet<String>();

		SharedPreferences.Editor editor = this.prefs.edit();

		JSONObject newObj;

		try {

			newObj = new JSONObject(); 

			newObj.put("type", userData.getAuthType().getLoginTypeKeyName());
			newObj.put("user_id", userData.getUserId());
			newObj.put("email", userData.getEmail());
			newObj.put("display_name", userData.getDisplayName());


			targetSet.addAll(authSet);

			// Adding a JSON string already present leaves the set unchanged, so saving the same
			// login twice keeps one entry.
			targetSet.add(newObj.toString());
		} 
		catch (JSONException e) {

			Logger.logError(Logger.ApiModule.MocaaAuth.toString(), e.getMessage());
		}

		editor.putStringSet("MULTI_AUTH", targetSet);
		editor.commit();
	}

	public void clearMultiLogin() {

		SharedPreferences.Editor editor = this.prefs.edit();

		editor.putStringSet("MULTI_AUTH", new HashSet<String>());
		editor.commit();
	}

	ClientConfig(Activity activity, Bundle configBundle) {

		try {

			// The versionName comes from the package manager; if the package cannot be found, a
			// fixed placeholder string is used.
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {

			appVersion = "invalid app version";
		}

		// The order matters: validation needs configBundle already copied, and prefs is only set
		// once validation has passed.
		initConfigBundle(configBundle);
		validateRequiredKeys();
		initPrefs(activity);      
	}

	GetPlayGameServiceType getPlayGameServiceType() {

		// When nothing has been saved, the stored value defaults to GetPlayGameServiceType.Null's
		// value before parsing.
		return GetPlayGameServiceType.parse(this.prefs.getInt("GET_PLAY_GAME_SERVICE", GetPlayGameServiceType.Null.toValue()));
	}

	void setPlayGameServiceType(GetPlayGameServiceType type) {    	

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putInt("GET_PLAY_GAME_SERVICE", type.toValue());
		editor.commit();
	}

	@Deprecated
	boolean getUsePlayGameService() {

		return this.prefs.getBoolean("USE_PLAY_GAME_SERVICE", false);
	}


	/***
	 * Client 설정값에 대한 검증
	 */
	private void validateRequiredKeys() {

		if(null == configBundle) {

			throw new RuntimeException("ClientConfig is null!");
		}

		ArrayList<String> requiredKeys = requiredKeys();

		for(String key : requiredKeys) {

			// Only the presence of each key is checked; a key mapped to null or to an empty string
			// passes.
			if(configBundle.containsKey(key)) {

			}
			else {

				// The message ends with the name of the first missing key.
				throw new RuntimeException("\ud574\ub2f9\uc124\uc815\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4:"+key);
			}
		}
	}

	private void initPrefs(Activity activity) {

		this.prefs = activity.getSharedPreferences("WZConfig", Context.MODE_PRIVATE);           
	}

	private void initConfigBundle(Bundle bundle) {

		// Copying means later changes to the caller's bundle do not reach this config.
		this.configBundle = new Bundle();    	
		this.configBundle.putAll(bundle);
	}

	/**
	 * - 설정항목에서 반드시 존재해야 하는 key를 정의한다.   
	 */
	ArrayList<String> requiredKeys() {

		// MOCAA_REGION, PUSH_SENDER_ID and the provider and store sub-bundles are optional and are
		// not checked here.
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("CLIENT_ID");
		keys.add("CLIENT_SECRET");
		keys.add("SERVICE_CODE");
		keys.add("SERVER_MODE");
		keys.add("STORE_TYPE");

		return keys;
	}
	
	/**
	 * Returns the internal bundle itself, not a copy as the provider and store lookups do.
	 */
	Bundle getConfigBundle() {
		return this.configBundle;
	}
}
