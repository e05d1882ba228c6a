/*
 * Builds full HTTPS addresses for the REST endpoints. It joins a host part, prefixed according to
 * the configured region and server mode, with an ApiPath.
 */
package com.welbelor.mocaa;

import android.text.TextUtils;

public class MocaaApiUrls {

	/**
	 * The region prefix is added first and the mode prefix goes in front of it. With MOCAA_REGION
	 * "GLOBAL" and SERVER_MODE "SERVER_DEV", "mapi.service.example/v2" becomes
	 * "dev-global-mapi.service.example/v2". Any region other than exactly "GLOBAL", including an
	 * unset one, gives "kr-".
	 */
	private static String withServerPrefix(String suffix) {

		ClientConfig config = MocaaSDK.getSdk().getConfig();
		String serverMode = config.getServerMode();
		
		String mapiLocation = config.getMapiLocation();

		String addrWithPrefix;
		if(!TextUtils.isEmpty(mapiLocation) && mapiLocation.equals("GLOBAL")) {

			addrWithPrefix = "global-" + suffix;    	
		}
		else {

			addrWithPrefix = "kr-" + suffix;     	                                				
		}

		if(serverMode.equals("SERVER_ALPHA")) {
			addrWithPrefix = "alpha-" + addrWithPrefix;
		}
		else if(serverMode.equals("SERVER_DEV")) {
			addrWithPrefix = "dev-" + addrWithPrefix;
		}
		else if(serverMode.equals("SERVER_LIVE")) {
			// live server uses no prefix
		}
		else {

			// Server modes other than ALPHA, DEV and LIVE are rejected here, so every address
			// lookup throws for them.
			throw new IllegalStateException(); 
		}

		return addrWithPrefix;
	}

	public static String getFullRestApiAddress(ApiPath apiPath) {

		// In live mode with no region set, LOGIN yields the kr- prefixed mapi host text followed
		// by /user/login.
		return "https://" + withServerPrefix("mapi.service.example/v2") + apiPath.getApiName();
	}

	public static String getFullRestApiAddressSAPI(ApiPath apiPath) {

		return "https://" + withServerPrefix("sapi.service.example") + apiPath.getApiName();
	}

	public static String getFullRestApiSSLAddress(ApiPath apiPath) {

		// Produces the same address as getFullRestApiAddress for any path.
		return "https://" + withServerPrefix("mapi.service.example/v2") + apiPath.getApiName();
	}

	public enum ApiPath {

		OAUTH("/oauth/token"),

		REGIST_DEVICE("/push/regist-device"),
		UPDATE_DEVICE("/push/update-device"),
		OPEN("/push/open"),
		DELETE_DEVICE("/push/delete-device"),
		REGIST_TAG("/push/regist-tag"),
		DELETE_TAG("/push/delete-tag"),
		SET_PUSH_NOTIFICATION("/push/set-push-notification"),
		UPDATE_PUSH_NOTIFICATION("/push/update-push-notification"),
		GET_PUSH_NOTIFICATION("/push/get-push-notification"),

		LOGIN("/user/login"),
		LOGOUT("/user/logout"),
		DISCONNECT("/user/disconnect"),
		ME("/user/me"),
		CHANGE_PARTNER("/user/change-partner"),

		PURCHASE("/billing/purchase"),
		PRODUCT("/billing/product"),

		NOTICE("/contents/start"),
		BANNER("/contents/banner"),
		MAINTENANCE("/contents/maintenance"), 

		LOG_PLATFORM("/log/platform"),
		LOG_GAME("/log/game"),
		LOG_DEVICE("/log/device"),
		LOG_SESSION("/session/on"),
		LOGGING("logging"), 

		GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_IN("/game/google-play-game-service-sign-in"),
		GAME_GOOGLE_PLAY_GAME_SERVICE_SIGN_OUT("/game/google-play-game-service-sign-out"),

		UPLOAD_BINARY("/file/upload-from-binary"),

		UPDATE_TOKEN("/user/update-gameaccount-token"),
		ADD_PARTNER("/user/multi-add-partner"),
		OVERWRITE_PARTNER("/user/multi-overwrite-partner"),
		DISCONNECT_BY_LOAD("/user/disconnect-by-load");


		private String path;
		ApiPath(String path) {

			this.path = path;
		}

		/**
		 * Returns the path as given, and it is appended directly after the host text.
		 */
		public String getApiName() {

			return path;    	
		}
	}
}
