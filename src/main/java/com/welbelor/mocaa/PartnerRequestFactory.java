/*
 * Gathers static creation methods for the partner and account tasks. Each one constructs the named
 * task from the activity, login objects or account number, and listener it is given, passing them
 * to the constructor in the order received, and returns it. The methods do nothing else, so when
 * and how a task runs is decided by its class and by the caller.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener.ApiListener;
import com.welbelor.mocaa.result.MocaaListener.CancelPartnerListener;
import com.welbelor.mocaa.result.MocaaListener.LoadPartnerListener;
import com.welbelor.mocaa.result.MocaaListener.LoginApiListener;

public class PartnerRequestFactory {

	public static AddPartnerTask makeAddPartnerRequest(Activity activity, AuthBase initialAccountOwner, AuthBase newAccountOwner,  ApiListener listener) {
		return new AddPartnerTask(activity, initialAccountOwner, newAccountOwner, listener);
	}

	public static CancelPartnerTask makeCancelPartnerRequest(Activity activity, AuthBase primaryAccountOwner, CancelPartnerListener listener) {
		return new CancelPartnerTask(activity, primaryAccountOwner, listener);
	}

	public static ChangePartnerTask makeChangePartnerRequest(Activity activity, AuthBase changeFrom, AuthBase changeTo, LoginApiListener listener) {
		return new ChangePartnerTask(activity, changeFrom, changeTo, listener);
	}

	public static DisconnectTask makeDisconnectRequest(Activity activity, int userId, ApiListener listener) {
		return new DisconnectTask(activity, userId, listener);
	}

	public static LoadPartnerTask makeLoadPartnerRequest(Activity activity, int userId, AuthBase primaryLogin,  AuthBase login, LoadPartnerListener listener) {
		return new LoadPartnerTask(activity, userId, primaryLogin, login, listener);
	}

	public static LoginTask makeLoginRequest(Activity activity, AuthBase login, LoginApiListener listener) {
		return new LoginTask(activity, login, listener);
	}

	/**
	 * The two makeLogoutRequest overloads differ only in whether an AuthBase login is passed on.
	 * This one leaves it out and calls the three-argument LogoutTask constructor.
	 */
	public static LogoutTask makeLogoutRequest(Activity activity, int userId, ApiListener listener) {
		return new LogoutTask(activity, userId, listener);
	}

	/**
	 * Passes the login as well, selecting the four-argument LogoutTask constructor.
	 */
	public static LogoutTask makeLogoutRequest(Activity activity, int userId, AuthBase login, ApiListener listener) {
		return new LogoutTask(activity, userId, login, listener);
	}

	/**
	 * Takes a game account number where the other int-taking methods take a user id.
	 */
	public static GetMeTask makeMeRequest(Activity activity, int gameAccountNo, ApiListener listener) {
		return new GetMeTask(activity, gameAccountNo, listener);
	}

	public static OverwritePartnerTask makeOverwritePartnerRequest(Activity activity, AuthBase newPartner, AuthBase replacePartner, ApiListener listener) {
		return new OverwritePartnerTask(activity, newPartner, replacePartner, listener);
	}

}
