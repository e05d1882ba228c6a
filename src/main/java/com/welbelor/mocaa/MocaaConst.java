/*
 * Gathers string constants used by the SDK: login type names, partner codes, package-private key
 * names for session and push values, and fixed values for the push service type, purchase fields,
 * banner events and banner types, and the push extra handed to the app.
 */
package com.welbelor.mocaa;

public class MocaaConst {

	public static final String kLOGIN_GOOGLE_PLAY_GAME_SERVICES = "GOOGLE_PLAY_GAME_SERVICES";
	public static final String kLOGIN_GOOGLE = "GOOGLE";
	public static final String kLOGIN_FACEBOOK = "FACEBOOK";
	public static final String kLOGIN_TWITTER = "TWITTER";
	public static final String kLOGIN_NAVER = "NAVER";
	public static final String kLOGIN_KAKAO = "KAKAO";
	public static final String kLOGIN_MULTI_AUTH = "MULTI_AUTH";
	public static final String kLOGIN_WELBELOR_GUEST = "GUEST";
	public static final String kLOGIN_WELBELOR = "WELBELOR";
	public static final String kLOGIN_WELBELOR_GLOBAL = "WELBELOR_GLOBAL";
	public static final String kLOGIN_WELBELOR_CBT = "WELBELOR_CBT";
	
	// partner / provider code
	public static final String kPARTNER_CODE_GOOGLE_PLAY_GAME_SERVICES = "PTN010";
	public static final String kPARTNER_CODE_GOOGLE = "PTN004";
	public static final String kPARTNER_CODE_FACEBOOK = "PTN002";
	public static final String kPARTNER_CODE_TWITTER = "PTN005";
	public static final String kPARTNER_CODE_NAVER = "PTN003";
	public static final String kPARTNER_CODE_KAKAOTALK = "PTN006";
	public static final String kPARTNER_CODE_WELBELOR_GUEST = "PTN007";
	public static final String kPARTNER_CODE_WELBELOR = "PTN001";
	public static final String kPARTNER_CODE_WELBELOR_GLOBAL = "PTN008";
	public static final String kPARTNER_CODE_WELBELOR_CBT = "PTN000";

	/**
	 * These key names are package-private, so they are visible only inside com.welbelor.mocaa.
	 */
	static final String kACCESS_TOKEN = "ACCESS_TOKEN";
	static final String kREFRESH_TOKEN = "REFRESH_TOKEN";
	static final String kEXPIRE_TIME = "EXPIRE_TIME";
	static final String kDEVICE_TOKEN = "DEVICE_TOKEN";
	static final String kPUSH_REGIST = "PUSH_REGIST";
	static final String kLAST_LOGIN_AUTH = "LAST_LOGIN_AUTH";
	static final String kLAST_LOGIN_GAME_ACCOUNT_NO = "LAST_LOGIN_GAME_ACCOUNT_NO";
	static final String kUSE_PLAY_GAME_SERVICE = "USE_PLAY_GAME_SERVICE";

	static final String kGET_PLAY_GAME_SERVICE = "GET_PLAY_GAME_SERVICE";

	public static final String kPNS_TYPE_ANDROID = "gcm";

	public static final String kKEY_PRICE = "PRICE";
	public static final String kCURRENCY_CODE = "CURRENCY_CODE";

	public static final String kBANNER_EVENT_TYPE_VIEW = "view";
	public static final String kBANNER_EVENT_TYPE_CLOSE = "close";
	public static final String kBANNER_EVENT_TYPE_LINK = "link";
	public static final String kBANNER_TYPE_IMAGE = "BNT001";
	public static final String kBANNER_TYPE_HTML = "BNT002";

	/**
	 * GcmIntentService uses this key for the bundle it adds to the intent that opens the launch
	 * activity. The bundle holds push_no and, when present, push_id, game_account_no and
	 * deep_link.
	 */
	public static final String kPUSH_NOTIFICATION_EXTRA_BUNDLE = "WelbelorSDK_kPUSH_NOTIFICATION_EXTRA_BUNDLE";

	public static final String kLASTSENT_SESSION_TIME = "kLASTSENT_SESSION_TIME";

	/**
	 * The private constructor keeps the class from being instantiated from outside.
	 */
	private MocaaConst(){
	}
}
