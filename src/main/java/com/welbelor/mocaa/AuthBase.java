/*
 * Abstract base for a login provider. It keeps the provider type, an AuthStatus and the signed-in
 * user's provider id, email, display name and service id, which subclasses fill through the
 * protected setters. Subclasses must supply login, logout, disconnect, getToken, getPartnerCode
 * and updateStatus, while initialize, setupParams and the activity lifecycle hooks do nothing
 * unless overridden. AuthFactory calls initialize on each provider it builds, and ClientConfig
 * sets the user fields directly when it restores saved logins.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaListener;

import org.json.JSONObject;

public abstract class AuthBase {

	/**
	 * Stays NULL until a subclass calls setAuthType; ClientConfig.setMultiLogin reads it to pick
	 * the stored type key.
	 */
	private LoginProviderType mAuthType = LoginProviderType.NULL;
	public static String TAG = Logger.ApiModule.MocaaAuth.toString();
	public enum AuthStatus {

		None,
		Initialized,
		Authenticated,
		Expired,
	}

	private AuthStatus mStatus = AuthStatus.None;
	private String mUserId = null; //provider's id(ex, facebook ID)
	private String mEmail = null;
	private String mDisplayName = null;
	private String mServiceUserId = null; //서비스's id(ex, 계정번호)
	private boolean mPersistLogin = false;
	private int mLoadAccountNo = 0;

	/**
	 * Each capability check here returns true; a provider that cannot perform an action overrides
	 * the matching method.
	 */
	public boolean canLogin() {

		return true;
	}

	public boolean canLogout() {

		return true;
	}

	public boolean canDisconnect() {

		return true;
	}

	public boolean canRefresh() {

		return true;
	}

	public LoginProviderType getAuthType() {

		return mAuthType;
	}

	public String getUserId() {

		return mUserId;
	}

	/**
	 * Unlike the other getters, this never returns null: an unset email comes back as an empty
	 * string, and that is what ClientConfig stores for it.
	 */
	public String getEmail() {

		if(null == mEmail) {

			return "";
		}

		return mEmail;
	}

	public AuthStatus getStatus() {

		return mStatus;
	}

	public abstract void updateStatus(Activity activity);

	public void initialize(Activity activity) {

	}

	/**
	 * Only the four identity fields are cleared; status, auth type, persist flag and load account
	 * number keep their values.
	 */
	public void release() {

		clearUserInfo();
	}
	
	public void onStop(Activity activity) { 
	}

	public void onStart(Activity activity) { 
	}

	public void onPause(Activity activity) {
	}
	
	public void onResume(Activity activity) {
		
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

	}

	public abstract void login(Activity activity, MocaaListener.LoginResultListener listener);

	public abstract void logout(final Activity activity, final MocaaListener.LogoutResultListener resultListener);

	public abstract void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener resultListener);

	public abstract String getToken(Context context); 

	public abstract String getPartnerCode(); 

	public void setupParams(JSONObject params) {

	}

	protected void clearUserInfo() {

		mUserId = null;
		mEmail = null;
		mDisplayName = null;
		mServiceUserId = null;
	}

	protected void setStatus(AuthStatus status) {

		mStatus = status;
	}

	protected void setUserId(String id) {

		mUserId = id;
	}

	protected void setEmail(String email) {

		mEmail = email;
	}

	protected void setDisplayName(String displayName) {

		mDisplayName = displayName;
	}

	protected void setServiceUserId(String userId) {

		mServiceUserId = userId;
	}

	public String getServiceUserId() {

		return mServiceUserId;
	}
	
	public String getDisplayName() {

		return mDisplayName;
	}

	public boolean getPersistLogin() {

		return mPersistLogin;
	}

	protected void setPersistLogin(boolean persistLogin) {

		mPersistLogin = persistLogin;
	}

	public int getLoadAccountNo() {

		return mLoadAccountNo;
	}

	protected void setLoadAccountNo(int loadAccountNo) {

		mLoadAccountNo = loadAccountNo;
	}
	
	protected void setAuthType(LoginProviderType authType) {

		mAuthType = authType;
	}
}
